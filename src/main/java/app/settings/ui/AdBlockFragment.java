/*
 * Settings screen that lists a master switch row (id 1), an add row (id 2) and per-host entries
 * split into two headed groups, all backed by a BooleanPermissionViewModel obtained in onCreate.
 * onViewCreated registers one binder per row type and then observes both the switch state and the
 * host partition. A change to either rebuilds the whole list with buildItems and applies it
 * through a DiffUtil diff. Clicks go back to the view model: the switch row flips the global
 * state, the add row opens a text dialog, and a host row opens a dialog to set or delete that
 * host.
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

import app.urlstore.UrlPartition;

import app.skin.SkinDrawables;

import app.fragment.ListPageFragment;

import app.ui.choice.DialogBuilder;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.ToolbarTitle;

import app.galvobex.GalvoBexUtils;

import app.di.AppAccessor;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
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

public class AdBlockFragment extends ListPageFragment {

  public BooleanPermissionViewModel viewModel;
  public MultiTypeAdapter adapter;

  public final void showAddDialog() {
    // Captured once when the dialog opens. The positive callback stores the new host with the
    // opposite of this value, so flipping the switch while the dialog is open doesn't change what
    // gets saved.
    final boolean enabled = viewModel.isEnabled();

    DialogBuilder.create(requireContext())
        .setTitleRes(ResourceIds.ADD)
        .setMessageText(getString(enabled ? ResourceIds.MESSAGE_ENABLED :
            ResourceIds.MESSAGE_DISABLED))
        .addEditTextWithHint("", "www.example.com", 1)
        .setPositiveCallbackRes(android.R.string.ok, (dialog, result) -> {
          String input = result.edits[0];
          String url = GalvoBexUtils.encodeDomain(input);
          viewModel.setHostEnabled(url, !enabled);
        })
        .setNegativeButtonRes(android.R.string.cancel, null)
        .show();
  }

  /**
   * Rebuilds every row from scratch: the switch row, then the add row, then the first partition
   * group under the blocked header and the other group under a header chosen by the switch state.
   * A null partition, or a null or empty group, yields no header and no host rows for that group.
   */
  public final List buildItems(boolean enabled, UrlPartition partition) {
    List items = new ArrayList();

    items.add(new CheckableItem(1, getString(ResourceIds.AD_BLOCK), enabled));
    items.add(new TextItem(2, getString(ResourceIds.ADD),
        SkinDrawables.getDrawable(requireContext(), DrawableRes.ICON, ResourceIds.ICON_COLOR)));

    if (partition != null) {
      if (partition.getGroupOne() != null && !partition.getGroupOne().isEmpty()) {
        items.add(new HeaderItem(getString(ResourceIds.HEADER_BLOCKED)));
        for (String host : (List<String>) partition.getGroupOne()) {
          // The host's hash code is the row id, so the same host gets the same id on every
          // rebuild.
          items.add(new ListItem(host.hashCode(), host));
        }
      }

      if (partition.getGroupZero() != null && !partition.getGroupZero().isEmpty()) {
        items.add(new HeaderItem(getString(enabled ? ResourceIds.HEADER_ALLOWED : ResourceIds.HEADER_ALT)));
        for (String host : (List<String>) partition.getGroupZero()) {
          items.add(new ListItem(host.hashCode(), host));
        }
      }
    }

    return items;
  }

  public final void showRuleDialog(String url) {
    if (url == null || url.isEmpty()) return;

    DialogBuilder.create(requireContext())
        .setTitle(GalvoBexUtils.formatLabel(url))
        .setSingleChoiceItems(
            new String[] { getString(ResourceIds.HEADER_ALLOWED), getString(ResourceIds.HEADER_BLOCKED) },
            !viewModel.isHostEnabled(url) ? 1 : 0,
            (parent, itemView, position, id) -> viewModel.setHostEnabled(url, position == 0)
        )
        .setPositiveButtonRes(android.R.string.ok, null)
        .setNeutralButtonRes(ResourceIds.DELETE, v -> AdBlockFragment.this.viewModel.removeHost(url))
        .show();
  }

  /**
   * Static search entries for this page, filed under a path of three resource ids. Entries 1 and 2
   * carry the same numbers as the switch and add rows built by buildItems.
   */
  public static List buildSearchIndex(Context context) {
    int[] pathStack = { ResourceIds.SEARCH_HEADER, ResourceIds.SEARCH_SUMMARY, ResourceIds.AD_BLOCK };
    SearchItemBuilder itemBuilder = new SearchItemBuilder(context, AdBlockFragment.class, pathStack);

    itemBuilder.addWithTitleRes("mark.via.blocker.AdBlockFragment.1", 1, ResourceIds.AD_BLOCK);
    itemBuilder.addWithKeywords(2, ResourceIds.ADD);

    return itemBuilder.getItems();
  }

  /**
   * Each observer combines its own fresh value with the view model's current copy of the other
   * input, so the list reflects both whichever LiveData fires.
   */
  private void observeViewModel() {
    viewModel.getEnabled().observe(getViewLifecycleOwner(), enabled ->
        submitItems(buildItems((Boolean) enabled, viewModel.getRules())));

    viewModel.getHostsLive().observe(getViewLifecycleOwner(), urls ->
        submitItems(buildItems(viewModel.isEnabled(), (UrlPartition) urls)));
  }

  /**
   * The diff must be computed against the adapter's old items before setItems replaces them, and
   * dispatched afterwards so the notifications match the new data.
   */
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

    ItemBinder listItemBinder = new ListItemAdapter();
    listItemBinder.setClickListener((v, pos, item) -> AdBlockFragment.this.showRuleDialog(((ListItem) item).getTitle()));
    adapter.register(ListItem.class, listItemBinder);

    ItemBinder textItemBinder = new TextItemAdapter();
    textItemBinder.setClickListener((v, pos, item) -> AdBlockFragment.this.showAddDialog());
    adapter.register(TextItem.class, textItemBinder);

    adapter.register(HeaderItem.class, new HeaderItemAdapter());

    ItemBinder checkableItemBinder = new CheckableItemAdapter();
    // The row itself isn't changed here; it is rebuilt only by the observers in observeViewModel.
    checkableItemBinder.setClickListener((v, pos, item) -> viewModel.setEnabled(!((CheckableItem) item).isChecked2()));
    adapter.register(CheckableItem.class, checkableItemBinder);

    recyclerView.setAdapter(adapter);

    SettingsSearchLocator.highlightPending(this, recyclerView);

    observeViewModel();
    viewModel.loadRules();
  }

  @Override
  public void onHeaderActionCreated(TitleBar titleBar) {
    super.onHeaderActionCreated(titleBar);
    ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.AD_BLOCK));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fetched here so the field exists before onViewCreated wires clicks and observers to it.
    viewModel = new ViewModelProvider(this, AppAccessor.getViewModelFactory()).get(BooleanPermissionViewModel.class);
  }
}
