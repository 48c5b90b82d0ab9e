/*
 * Settings screen for per-site rules that UrlRuleViewModel keeps under mode numbers 1, 2 and 3.
 * The list shows the global mode row (id 1) and an add row (id 2). Below them come the sites in
 * group 2 under one header, then groups 3 and 1 together under a second header. A change to either
 * the mode LiveData or the rules LiveData rebuilds the list and applies it through DiffUtil.
 * Dialogs translate between list positions and mode numbers with mapChoiceToMode and
 * mapModeToChoice before calling the view model.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.urlstore.UrlIndex;

import app.skin.SkinDrawables;

import app.fragment.ListPageFragment;

import app.ui.choice.DialogBuilder;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.ToolbarTitle;

import app.galvobex.GalvoBexUtils;

import app.di.AppAccessor;

import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import com.valmeno.support.widget.TitleBar;

public class UrlRuleFragment extends ListPageFragment {

  public UrlRuleViewModel viewModel;
  public MultiTypeAdapter adapter;

  private void showAddDialog() {

    DialogBuilder builder = DialogBuilder.create(requireContext())
        .setTitle(getString(ResourceIds.ADD))
        .setMessageText(getString((viewModel.getMode()) != 2 ?
            ResourceIds.MESSAGE_DEFAULT : ResourceIds.MESSAGE_ALT))
        .addEditTextWithHint("", "www.example.com", 1)
        .setPositiveCallbackRes(android.R.string.ok, (dialog, result) -> {
          String input = result.edits[0];
          String url = GalvoBexUtils.encodeDomain(input);
          // Picks the rule for the new site. A ticked checkbox gives 3; otherwise global mode 2
          // gives 1 and any other global mode gives 2. For example, global mode 1 with no box
          // ticked saves the site under 2.
          int mode = result.checked ? 3 : viewModel.getMode() == 2 ? 1 : 2;
          UrlRuleFragment.this.viewModel.applyRule(url, mode);
        }).setNegativeButtonRes(android.R.string.cancel, null);

    // The checkbox that leads to mode 3 is only added while the global mode is 2.
    if (viewModel.getMode() == 2) {
      builder.setCheckBoxRes(ResourceIds.OPTION_THIRD, false);
    }

    builder.show();
  }

  private List buildItems(int mode, UrlIndex rules) {
    List items = new ArrayList<>();

    // Modes 3 and 2 get their own labels; every other value, including 1, shows the first label.
    String text = (mode == 3) ? getString(ResourceIds.MODE_THIRD) :
        getString(mode == 2 ? ResourceIds.MODE_SECOND : ResourceIds.MODE_FIRST);

    items.add(new ListItem(1, getString(ResourceIds.TITLE), text));
    items.add(new TextItem(2, getString(ResourceIds.ADD),
        SkinDrawables.getDrawable(requireContext(), DrawableRes.ICON, ResourceIds.ICON_COLOR)));

    if (rules != null) {
      // isEmpty is called on each group directly, so getGroup must return a list, empty or not,
      // for numbers 1, 2 and 3.
      List<String> blacklist = rules.getGroup(2);
      if (!blacklist.isEmpty()) {
        items.add(new HeaderItem(getString(ResourceIds.LABEL_OFF)));
        for (String url : blacklist) {
          items.add(new ListItem(url.hashCode(), url));
        }
      }

      List<String> customSettings = rules.getGroup(3);
      List<String> whitelist = rules.getGroup(1);
      if (!customSettings.isEmpty() || !whitelist.isEmpty()) {
        items.add(new HeaderItem(getString(
            (viewModel.getMode() != 2) ? ResourceIds.HEADER_DEFAULT : ResourceIds.HEADER_ALT) ));

        for (String url : customSettings) {
          // Group 3 sites come first in this section and carry the third option's label as extra
          // text, which sets them apart from the group 1 sites listed after them.
          items.add(new ListItem(url.hashCode(), url, getString(ResourceIds.OPTION_THIRD)));
        }
        for (String url : whitelist) {
          items.add(new ListItem(url.hashCode(), url));
        }
      }
    }

    return items;
  }

  private void showRuleDialog(String url) {
    if (url == null || url.isEmpty()) {
      return;
    }

    // Preselects the site's current mode and applies a new choice as soon as it is selected. OK
    // only closes the dialog, and delete removes the site's rule.
    DialogBuilder.create(requireContext())
        .setTitle(GalvoBexUtils.formatLabel(url))
        .setSingleChoiceItems(
            new String[] {
                getString(ResourceIds.OPTION_FIRST), getString(ResourceIds.OPTION_SECOND), getString(ResourceIds.OPTION_THIRD)
            },
            mapModeToChoice(viewModel.getModeFor(url)),
            (parent, itemView, position, id) -> {
              UrlRuleFragment.this.viewModel.applyRule(url, mapChoiceToMode(position));
            }
        )
        .setPositiveButtonRes(android.R.string.ok, null)
        .setNeutralButtonRes(ResourceIds.DELETE, v -> UrlRuleFragment.this.viewModel.removeRule(url))
        .show();
  }

  public static List buildSearchIndex(Context context) {
    int[] pathStack = { ResourceIds.SEARCH_HEADER, ResourceIds.SEARCH_SUMMARY, ResourceIds.TITLE };
    SearchItemBuilder itemBuilder = new SearchItemBuilder(context, UrlRuleFragment.class, pathStack);

    itemBuilder.addWithKeywords(1, ResourceIds.TITLE);
    itemBuilder.addWithKeywords(2, ResourceIds.ADD);

    return itemBuilder.getItems();
  }

  private void observeViewModel() {
    // Each observer pairs its fresh value with the view model's current copy of the other input,
    // so the list reflects both whichever one fires.
    viewModel.getModeLiveData().observe(getViewLifecycleOwner(), currentMode ->
        submitItems(buildItems((Integer) currentMode, viewModel.getRules())));

    viewModel.getRulesLiveData().observe(getViewLifecycleOwner(), rules ->
        submitItems(buildItems(viewModel.getMode(), (UrlIndex) rules)));
  }

  // Maps a position in the choice list to its mode value.
  private int mapChoiceToMode(int choice) {
    // Positions 0, 1 and 2 give modes 1, 2 and 3; any other position also falls back to 1.
    if (choice == 2) {
      return 3;
    }

    return (choice == 1) ? 2 : 1;
  }

  /**
   * The inverse of mapChoiceToMode for modes 1 to 3: mode 2 selects position 1, mode 3 selects
   * position 2, and mode 1 or any unknown value selects position 0.
   */
  private int mapModeToChoice(int mode) {
    switch (mode) {
      case 2:
        return 1;
      case 3:
        return 2;
      default:
        return 0;
    }
  }

  private void onItemClick(View view, int pos, ListItem item) {
    // Rows with id 1 open the global mode picker; any other row is treated as a site, and its
    // title is passed to showRuleDialog.
    if (item.getId() != 1) {
      showRuleDialog(item.getTitle());
      return;
    }

    DialogBuilder.create(requireContext())
        .setTitleRes(ResourceIds.TITLE)
        .setSingleChoiceItems(
            new String[] {
                getString(ResourceIds.OPTION_FIRST), getString(ResourceIds.OPTION_SECOND), getString(ResourceIds.OPTION_THIRD)
            },
            mapModeToChoice(viewModel.getMode()),
            (parent, itemView, position, id) -> UrlRuleFragment.this.viewModel.setMode(mapChoiceToMode(position))
        )
        .show();
  }

  private void submitItems(List newItems) {
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), newItems));
    adapter.setItems(newItems);
    diffResult.dispatchUpdatesTo(adapter);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    adapter = new MultiTypeAdapter(Collections.emptyList());

    ItemBinder listAdapter = new ListItemAdapter();
    listAdapter.setClickListener((v, pos, item) -> onItemClick(v, pos, (ListItem) item));
    adapter.register(ListItem.class, listAdapter);

    ItemBinder textAdapter = new TextItemAdapter();
    textAdapter.setClickListener((v, pos, textItem) -> showAddDialog());
    adapter.register(TextItem.class, textAdapter);

    adapter.register(HeaderItem.class, new HeaderItemAdapter());

    recyclerView.setAdapter(adapter);

    SettingsSearchLocator.highlightPending(this, recyclerView);

    observeViewModel();
    viewModel.loadRules();
  }

  @Override
  public void onHeaderActionCreated(TitleBar titleBar) {
    super.onHeaderActionCreated(titleBar);
    ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.TITLE));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fetched in onCreate so the view model exists before onViewCreated wires dialogs and
    // observers to it.
    viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory()).get(UrlRuleViewModel.class);
  }
}
