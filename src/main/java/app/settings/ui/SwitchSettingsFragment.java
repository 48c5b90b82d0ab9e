/*
 * Settings screen with two checkable rows stored in WebViewSettings flags. The first row reflects
 * the flag read by isCookiesEnabled. The second shows the inverse of the flag read by isFlagSet,
 * and it receives the first row's inverted state as an extra argument. Both setters read the
 * flags, change one field, save them back and then call DarkModeFlags.getInstance().save(true).
 * The settings object is fetched in onViewCreated, so the row builders and setters work only after
 * that.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.di.AppAccessor;

import app.fragment.ListPageFragment;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import app.storage.DarkModeFlags;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ItemDiffCallback;

import app.resources.ids.ResourceIds;

import app.util.ToolbarTitle;

import com.valmeno.support.widget.TitleBar;

public class SwitchSettingsFragment extends ListPageFragment {

  public WebViewSettings settings;
  public MultiTypeAdapter adapter;

  public final String getStatusText(boolean enabled) {
    return getString(enabled ? ResourceIds.STATUS_ON : ResourceIds.LABEL_OFF);
  }

  public final boolean isEnabled() {
    return settings.getFlags().isCookiesEnabled();
  }

  public final boolean isFlagOff() {
    return !settings.getFlags().isFlagSet();
  }

  public static List buildSearchIndex(Context context) {
    int[] pathStack = { ResourceIds.SEARCH_HEADER, ResourceIds.SEARCH_SUMMARY, ResourceIds.TITLE_SWITCH };
    SearchItemBuilder itemBuilder = new SearchItemBuilder(context, SwitchSettingsFragment.class, pathStack);

    itemBuilder.addWithKeywords(1, ResourceIds.TITLE_SWITCH);
    itemBuilder.addWithKeywords(2, ResourceIds.DESCRIPTION);

    return itemBuilder.getItems();
  }

  public final void setEnabled(boolean enabled) {
    WebSettingsFlags flags = settings.getFlags();

    flags.setCookiesEnabled(enabled);
    settings.saveFlags(flags);

    DarkModeFlags.getInstance().save(true);
  }

  /**
   * Stores the inverse of the argument, which matches isFlagOff: a checked second row means the
   * flag is not set.
   */
  public final void setFlag(boolean flag) {
    WebSettingsFlags flags = settings.getFlags();

    flags.setFlagSet(!flag);
    settings.saveFlags(flags);

    DarkModeFlags.getInstance().save(true);
  }

  /**
   * Rebuilds both rows from the stored flags and applies them through DiffUtil, diffing against
   * the old items before setItems replaces them.
   */
  private void refreshItems() {
    List items = new ArrayList();
    boolean enabled = isEnabled();

    items.add(new CheckableItem(1, getString(ResourceIds.TITLE_SWITCH),
        getStatusText(enabled), enabled));

    // The fifth argument gets the inverse of the first row's state, so it changes whenever the
    // first row flips; that is why a click on row 1 triggers a full refresh.
    items.add(new CheckableItem(2, getString(ResourceIds.DESCRIPTION),
        null, isFlagOff(), !enabled));

    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), items));
    adapter.setItems(items);
    diffResult.dispatchUpdatesTo(adapter);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    settings = AppAccessor.getPreferences();

    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    adapter = new MultiTypeAdapter(Collections.emptyList());

    ItemBinder checkableItemBinder = new CheckableItemAdapter();
    checkableItemBinder.setClickListener((v, pos, given) -> {
      CheckableItem item = (CheckableItem) given;
      // Cases 1 and 2 match the numbers the rows are built with in refreshItems; any other value
      // is ignored.
      switch (item.getType()) {
        case 1:
          setEnabled(!item.isChecked2());
          SwitchSettingsFragment.this.refreshItems();
          break;
        case 2:
          // Row 2 is flipped in place and redrawn with notifyItemChanged instead of being rebuilt,
          // and then the new checked state is saved. For example, checking it calls setFlag(true),
          // which stores the flag as not set.
          item.setChecked2(!item.isChecked2());
          SwitchSettingsFragment.this.adapter.notifyItemChanged(pos);

          setFlag(item.isChecked2());
          break;
      }
    });
    adapter.register(CheckableItem.class, checkableItemBinder);

    recyclerView.setAdapter(adapter);

    SettingsSearchLocator.highlightPending(this, recyclerView);

    refreshItems();
  }

  @Override
  public void onHeaderActionCreated(TitleBar titleBar) {
    super.onHeaderActionCreated(titleBar);
    ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.TITLE_SWITCH));
  }
}
