/*
 * Shows the script rules page, backed by DomainPolicyViewModel: a global switch, an edit row, and
 * per-site rows grouped as allowed, strict and plain entries. Two LiveData observers rebuild the
 * whole list from the mode and the groups and push it through a DiffUtil update. Taps only call
 * the view model, whose published changes redraw the page. Mode and group numbers reuse the
 * constants of DomainRulesFragment, and toIndex and toggledMode translate groups to the three
 * dialog choices and back.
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

import app.di.AppAccessor;

import app.urlstore.UrlIndex;

import app.fragment.ListPageFragment;

import app.ui.choice.DialogBuilder;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import app.util.ToolbarTitle;

import app.galvobex.GalvoBexUtils;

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

import com.valmeno.support.widget.TitleBar;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

public class ScriptRulesFragment extends ListPageFragment {
  /**
   * Row ids for the switch and the edit row; the search keys in buildTabs use the same numbers 1
   * and 2.
   */
  private final int ID_MAIN_SWITCH = 1;
  private final int ID_EDIT = 2;
  public DomainPolicyViewModel viewModel;
  public MultiTypeAdapter adapter;

  /**
   * Registers the page in settings search under the root, section and page-title path.
   */
  public static List buildTabs(Context context) {
    SearchItemBuilder builder = new SearchItemBuilder(context, ScriptRulesFragment.class, new int[]{ResourceIds.search_path_root, ResourceIds.search_path_section, ResourceIds.script_rules_title});
    builder.addWithKeywords(1, ResourceIds.script_rules_title);
    builder.addWithKeywords(2, ResourceIds.edit_rules);
    return builder.getItems();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment is the owner, so the view model outlives recreation of the view.
    viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory()).get(DomainPolicyViewModel.class);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    // No rows at first; they come from submitItems.
    adapter = new MultiTypeAdapter(Collections.emptyList());

    ItemBinder checkableItemBinder = new CheckableItemAdapter();
    checkableItemBinder.setClickListener((v, position, item) -> {
      CheckableItem checkableItem = ((CheckableItem) item);
      // Requests the opposite of the switch's state: unchecked asks for 3, checked for 2. The row
      // changes only when the new mode is published.
      viewModel.setMode(!checkableItem.isChecked2() ? DomainRulesFragment.MODE_STRICT : DomainRulesFragment.MODE_LAZY);
    });
    adapter.register(CheckableItem.class, checkableItemBinder);

    ItemBinder listBinder = new ListItemAdapter();
    listBinder.setClickListener((v, position, item) -> {
      ListItem listItem = ((ListItem) item);
      onItemClick(v, position, listItem);
    });
    adapter.register(ListItem.class, listBinder);

    ItemBinder textItemBinder = new TextItemAdapter();
    textItemBinder.setClickListener((v, position, item) -> showEditDialog());
    adapter.register(TextItem.class, textItemBinder);

    // Header rows are not clickable.
    adapter.register(HeaderItem.class, new HeaderItemAdapter());

    recyclerView.setAdapter(adapter);
    SettingsSearchLocator.highlightPending(this, recyclerView);
    observeData();

    // Called after the observers are registered, so whatever reload publishes is rendered.
    viewModel.reload();
  }

  private void observeData() {
    // Each observer pairs the value that changed with the view model's current other value, so a
    // change in either redraws everything; groups may be null, which buildItems allows.
    viewModel.getModeLive().observe(getViewLifecycleOwner(), newMode -> {
      submitItems(buildItems(newMode, viewModel.getGroups()));
    });
    viewModel.getGroupsLive().observe(getViewLifecycleOwner(), newGroups -> {
      submitItems(buildItems(viewModel.getMode(), newGroups));
    });
  }

  private void onItemClick(View v, int position, ListItem listItem) {
    showSiteMenu(listItem.getTitle());
  }

  private void submitItems(List newItems) {
    ItemDiffCallback callback = new ItemDiffCallback(adapter.getItems(), newItems);
    // The diff is taken against the old list before setItems swaps it, then dispatched so that
    // only changed rows animate.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
    adapter.setItems(newItems);
    diffResult.dispatchUpdatesTo(adapter);
  }

  private void showEditDialog() {
    // The hint depends on the global mode.
    String title = getString(viewModel.getMode() == DomainRulesFragment.MODE_LAZY ? ResourceIds.script_rules_hint_lazy : ResourceIds.script_rules_hint_strict);
    // OK sits on the negative slot and saves the rule; Cancel on the positive slot has no
    // listener.
    DialogBuilder builder = DialogBuilder.create(requireContext())
            .setTitle(getString(ResourceIds.edit_rules))
            .setMessageText(title)
            .addEditTextWithHint("", "www.example.com", 1)
            .setNegativeButtonRes(android.R.string.ok, (v, which) -> {
              String enteredDomainName = GalvoBexUtils.encodeDomain(which.edits[0]);
              // A checked box gives 3; unchecked gives MODE_LAZY - 1 = 1 in lazy mode and 2 in
              // strict mode. So in mode 3 a typed host is stored in group 2.
              int mode = which.checked ? DomainRulesFragment.MODE_STRICT : viewModel.getMode() == DomainRulesFragment.MODE_LAZY ? DomainRulesFragment.MODE_LAZY - 0x1 : DomainRulesFragment.MODE_LAZY;
              viewModel.setPolicy(enteredDomainName, mode);

            })
            .setPositiveButtonRes(android.R.string.cancel, null);
    // The strict checkbox appears only in lazy mode.
    if (viewModel.getMode() == DomainRulesFragment.MODE_LAZY) {
      builder.setCheckBoxRes(ResourceIds.site_mode_strict, false);
    }
    builder.show();
  }

  private void showSiteMenu(String site) {
    // A null or empty title opens no dialog.
    if (site == null || site.isEmpty()) {
      return;
    }
    // The current policy preselects a choice through toIndex, and a new pick is saved at once. OK
    // only closes the dialog, and Delete resets the site.
    DialogBuilder.create(requireContext())
            .setTitle(GalvoBexUtils.formatLabel(site))
            .setSingleChoiceItems(new String[]{getString(ResourceIds.site_mode_block), getString(ResourceIds.site_mode_allow), getString(ResourceIds.site_mode_strict)}, toIndex(viewModel.getPolicy(site)), (dialog, parent, choice, index) -> {
              viewModel.setPolicy(site, toggledMode(choice));
            })
            .setNegativeButtonRes(android.R.string.ok, null)
            .setNeutralButtonRes(ResourceIds.delete, v -> viewModel.resetPolicy(site))
            .show();
  }

  /**
   * Rows come in this order: switch, edit row, group 2 under the allowed header, then groups 3 and
   * 1 under one header. Empty groups add nothing, and null groups leave only the first two rows.
   * Host rows use the host text's hashCode as their id.
   */
  private List buildItems(final int mode, UrlIndex groups) {
    List items = new ArrayList<>();

    // Mode 3 gives a checked switch with the strict summary; any other mode gives an unchecked
    // switch with the default one.
    String scriptRulesDescTitle = mode == DomainRulesFragment.MODE_STRICT ? getString(ResourceIds.script_rules_strict_summary) : getString(ResourceIds.default_summary);
    items.add(new CheckItem(ID_MAIN_SWITCH, getString(ResourceIds.script_rules_title), scriptRulesDescTitle, mode == DomainRulesFragment.MODE_STRICT));
    items.add(new TextItem(ID_EDIT, getString(ResourceIds.edit_rules), SkinDrawables.getDrawable(requireContext(), DrawableRes.CHEVRON, ResourceIds.edit_item_icon)));

    if (groups != null) {
      List allowed = groups.getGroup(DomainRulesFragment.MODE_LAZY);
      if (!allowed.isEmpty()) {
        items.add(new HeaderItem(getString(ResourceIds.allowed_sites)));
        for (Object o : allowed) {
          String host = o + "";
          items.add(new ListItem(host.hashCode(), host));
        }
      }
      List blocked = groups.getGroup(DomainRulesFragment.MODE_STRICT);
      List inherited = groups.getGroup(DomainRulesFragment.MODE_LAZY - 0x1);
      if (!blocked.isEmpty() || !inherited.isEmpty()) {
        // The header text reads the view model's mode, not the mode argument.
        int headerRes = viewModel.getMode() == DomainRulesFragment.MODE_LAZY
                ? ResourceIds.blocked_sites
                : ResourceIds.enabled;

        items.add(new HeaderItem(getString(headerRes)));
        for (Object o : blocked) {
          String host = o + "";
          // Strict rows carry an extra label that sets them apart from group 1 rows under the same
          // header.
          items.add(new ListItem(host.hashCode(), host, getString(ResourceIds.site_mode_strict)));
        }
        for (Object o : inherited) {
          String host = o + "";
          items.add(new ListItem(host.hashCode(), host));
        }
      }
    }
    return items;
  }

  // Maps a position in the choice list back to a site mode
  private int toggledMode(final int mode) {
    // Index 2 gives 3, index 1 gives 2, and every other index gives 1, so block, allow and strict
    // map to groups 1, 2 and 3.
    if (mode == DomainRulesFragment.MODE_LAZY) {
      return DomainRulesFragment.MODE_STRICT;
    }
    if (mode == DomainRulesFragment.MODE_LAZY - 0x1) {
      return DomainRulesFragment.MODE_LAZY;
    }
    return DomainRulesFragment.MODE_LAZY - 0x1;
  }

  // Maps a site mode to its position in the choice list
  private int toIndex(int siteMode) {
    // Group 2 gives 1, group 3 gives 2, and any other value gives MODE_LAZY - 2 = 0, the block
    // choice.
    if (siteMode == DomainRulesFragment.MODE_LAZY) {
      return 1;
    }
    if (siteMode == DomainRulesFragment.MODE_STRICT) {
      return 2;
    }
    return DomainRulesFragment.MODE_LAZY - 0x2;
  }



  @Override
  public void onHeaderActionCreated(TitleBar toolbar) {
    super.onHeaderActionCreated(toolbar);
    // Puts the page title in the toolbar.
    ToolbarTitle.bindTitle(toolbar, getString(ResourceIds.script_rules_title));
  }
}
