/*
 * Settings page for one site permission. It has a row showing the global mode, an "add site" row,
 * and lists of allowed, strict and blocked sites. Modes are integers shared with
 * SitePermissionViewModel: the per-site dialog's three choices are 1, 2 and 3, and the global mode
 * is either 2 or 3. onViewCreated registers a binder per row type, observes the view model's mode
 * and rule index, and then asks it to load. Each emission rebuilds the full list using the other
 * value's current state, and a DiffUtil pass applies it. The add and edit dialogs write the chosen
 * mode straight back to the view model.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckItem;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.HeaderItem;
import app.list.HeaderItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.list.TextItem;
import app.list.TextItemAdapter;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.galvobex.GalvoBexUtils;
import app.skin.SkinDrawables;
import app.ui.choice.DialogBuilder;
import app.urlstore.UrlIndex;
import mark.via.util.ThemeUtils;
import app.util.ToolbarTitle;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class SitePermissionFragment extends ListPageFragment {
  public MultiTypeAdapter adapter;

  public SitePermissionViewModel viewModel;

  private void showAddSiteDialog() {
    DialogBuilder builder = DialogBuilder.create(requireContext()).setTitle(getString(ResourceIds.add_site));

    builder = builder
        .setMessageText(getString(viewModel.getMode() != 2 ? ResourceIds.add_site_message_strict : ResourceIds.add_site_message))
        .addEditTextWithHint(
            "",
            "www.example.com",
            1
        )
        .setNegativeButtonRes(android.R.string.ok, (v, p) -> {
          String host = GalvoBexUtils.encodeDomain(p.edits[0]);
          // Under global mode 2, an unchecked box adds the site as mode 1 and a checked box as
          // mode 3. Under global mode 3 there is no checkbox, so the site is added as mode 2.
          int mode = p.checked ? 3 : viewModel.getMode() == 2 ? 1 : 2;
          viewModel.setHostMode(host, mode);
        })
        .setPositiveButtonRes(android.R.string.cancel, null);

    if (viewModel.getMode() == 2) {
      // The strict checkbox is offered only when the global mode is 2.
      builder.setCheckBoxRes(ResourceIds.site_mode_strict, false);
    }

    builder.show();
  }

  private List buildItems(int mode, UrlIndex index) {
    List list = new ArrayList();
    // Row id 1 here and the add row's id 2 match the ids in buildSearchIndex. The row shows as
    // checked exactly when the global mode is 3.
    String modeText = mode == 3 ? getString(ResourceIds.strict_summary) : getString(ResourceIds.allowed_sites);

    list.add(new CheckItem(
        1,
        getString(ResourceIds.site_permission),
        modeText,
        mode == 3
    ));

    list.add(new TextItem(
        2,
        getString(ResourceIds.add_site),
        SkinDrawables.getDrawable(requireContext(), DrawableRes.ic_add, ResourceIds.add_icon_label)
    ));

    // While no index is loaded, only the two fixed rows are listed.
    if (index != null) {
      List allowedHosts = index.getGroup(2);
      if (!allowedHosts.isEmpty()) {
        list.add(new HeaderItem(getString(ResourceIds.allowed_sites)));

        for (String host : ((List<String>) allowedHosts)) {
          list.add(new ListItem(host.hashCode(), host));
        }
      }

      List strictHosts = index.getGroup(3);
      List blockedHosts = index.getGroup(1);
      if (!strictHosts.isEmpty() || !blockedHosts.isEmpty()) {
        // As in the add dialog, the header uses the strict wording unless the global mode is 2.
        int labelRes = viewModel.getMode() != 2 ? ResourceIds.exception_sites_strict : ResourceIds.exception_sites;
        list.add(new HeaderItem(getString(labelRes)));

        for (String host : ((List<String>) strictHosts)) {
          // Strict sites carry a subtitle and come before blocked sites under the same header.
          list.add(new ListItem(host.hashCode(), host, getString(ResourceIds.site_mode_strict)));
        }

        for (String host : ((List<String>) blockedHosts)) {
          list.add(new ListItem(host.hashCode(), host));
        }
      }
    }

    return list;
  }

  private void showSiteDialog(String host) {
    // Rows without a host title open no dialog.
    if (host == null || host.isEmpty()) {
      return;
    }

    DialogBuilder.create(requireContext())
        .setTitle(GalvoBexUtils.formatLabel(host))
        .setSingleChoiceItems(
            new String[]{
                getString(ResourceIds.site_mode_blocked),
                getString(ResourceIds.site_mode_allowed),
                getString(ResourceIds.site_mode_strict)
            },
            toIndexFromMode(viewModel.getHostMode(host)),
            (parent, itemView, which, id) -> viewModel.setHostMode(host, toModeFromIndex(which))
        )
        .setNegativeButtonRes(android.R.string.ok, null)
        .setNeutralButtonRes(ResourceIds.delete, v -> viewModel.removeHost(host))
        .show();
  }

  public static List buildSearchIndex(Context context) {
    int[] pathIds = new int[]{ResourceIds.settings_root, ResourceIds.settings_section, ResourceIds.site_permission};
    SearchItemBuilder builder = new SearchItemBuilder(context, SitePermissionFragment.class, pathIds);

    builder.addWithKeywords(1, ResourceIds.site_permission);
    builder.addWithKeywords(2, ResourceIds.add_site);
    return builder.getItems();
  }

  private void observeViewModel() {
    // Each observer reads the other value from the view model, so every rebuild reflects both the
    // latest mode and the latest index.
    viewModel.getModeLive().observe(this.getViewLifecycleOwner(), (v) -> updateAdapter(buildItems((Integer) v, viewModel.getRules())));
    viewModel.getRulesLive().observe(this.getViewLifecycleOwner(), (v) -> updateAdapter(buildItems(viewModel.getMode(), (UrlIndex) v)));
  }

  // Dialog choice index -> site mode (0 -> 1, 1 -> 2, 2 -> 3).
  private int toModeFromIndex(int which) {
    return which == 2 ? 3 : which == 1 ? 2 : 1;
  }

  private int toIndexFromMode(int mode) {
    // Inverse of toModeFromIndex; any mode other than 2 or 3, such as 0, selects the first choice.
    return mode == 2 ? 1 : mode == 3 ? 2 : 0;
  }

  private void onItemClicked(View view, int position, ListItem item) {
    showSiteDialog(item.getTitle());
  }

  private void updateAdapter(List items) {
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
        new ItemDiffCallback(adapter.getItems(), items)
    );
    // The diff must be computed before setItems swaps in the new list, or the old and new lists
    // would be the same.
    adapter.setItems(items);
    diffResult.dispatchUpdatesTo(adapter);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ThemeUtils.themeView(view);

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);

    //noinspection rawtypes
    ItemBinder checkableItemBinder = new CheckableItemAdapter();
    // A checked row (mode 3) switches the global mode to 2, and an unchecked row switches it to 3.
    // The list redraws when the view model publishes the new mode.
    checkableItemBinder.setOnClickListener((view1, position, item) -> viewModel.setMode(((CheckableItem) item).isChecked() ? 2 : 3));
    adapter.register(CheckableItem.class, checkableItemBinder);

    //noinspection rawtypes
    ItemBinder listItemBinder = new ListItemAdapter();
    listItemBinder.setOnClickListener((view1, position, item) -> onItemClicked(view1, position, (ListItem) item));
    adapter.register(ListItem.class, listItemBinder);

    //noinspection rawtypes
    ItemBinder textItemBinder = new TextItemAdapter();
    textItemBinder.setOnClickListener((view1, position, item) -> showAddSiteDialog());
    adapter.register(TextItem.class, textItemBinder);

    adapter.register(HeaderItem.class, new HeaderItemAdapter());
    recyclerView.setAdapter(adapter);

    SettingsSearchLocator.highlightPending(this, recyclerView);

    observeViewModel();
    // Observers are in place before loadRules publishes the mode and then the index.
    viewModel.loadRules();
  }

  @Override
  public void onHeaderActionCreated(TitleBar titleBar) {
    super.onHeaderActionCreated(titleBar);
    ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.site_permission));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Obtained here so it exists before onViewCreated wires listeners and observers to it.
    viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory())
        .get(SitePermissionViewModel.class);
  }
}
