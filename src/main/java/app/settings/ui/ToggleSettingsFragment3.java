/*
 * Shows a single checkable row for the per-site vibrate setting and stores each toggle into the
 * site flags. The row's checked state and summary are read once, when the view is created. A click
 * flips the item in place, refreshes that row and then saves the value. buildSearchEntries exposes
 * the same row id to settings search.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.widget.TitleBar;

import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;
import app.resources.ids.ResourceIds;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.util.ToolbarTitle;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import java.util.ArrayList;
import java.util.List;

public class ToggleSettingsFragment3 extends ListPageFragment {
  public MultiTypeAdapter adapter;
  public WebViewSettings config;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Needed before isToggleOn below, which reads from it.
    config = AppAccessor.getPreferences();
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    List items = new ArrayList();
    boolean isEnabled = isToggleOn();
    items.add(
        new CheckableItem(
            1, getString(ResourceIds.vibrate), getToggleText(isEnabled), isEnabled));
    adapter = new MultiTypeAdapter(items);

    ItemBinder delegate = new CheckableItemAdapter();
    // The item is updated and its row redrawn first, then the new value is written. The item
    // itself holds the shown state, so nothing is reloaded from config.
    delegate.setOnItemClickListener((v, pos, item) -> {
      CheckableItem checkable = (CheckableItem) item;
      checkable.setChecked2(!checkable.isChecked2());
      boolean isChecked = checkable.isChecked2();
      checkable.setSummary(getToggleText(isChecked));
      adapter.notifyItemChanged(pos);
      setToggleOn(isChecked);
    });
    adapter.register(CheckableItem.class, delegate);

    recyclerView.setAdapter(adapter);

    SettingsSearchLocator.highlightPending(this, recyclerView);
  }

  @Override
  public void onHeaderActionCreated(TitleBar header) {
    super.onHeaderActionCreated(header);
    ToolbarTitle.bindTitle(header, getString(ResourceIds.vibrate));
  }

  /**
   * Entry id 1 matches the single row's id, under a breadcrumb of settings, site settings and
   * vibrate.
   */
  public static List buildSearchEntries(Context context) {
    SearchItemBuilder builder = new SearchItemBuilder(
        context,
        ToggleSettingsFragment3.class,
        new int[] {
            ResourceIds.settings,
            ResourceIds.site_settings,
            ResourceIds.vibrate});
    builder.addWithKeywords(1, ResourceIds.vibrate);
    return builder.getItems();
  }

  public final String getToggleText(boolean isEnabled) {
    return getString(isEnabled ? (ResourceIds.vibrate_allowed) : (ResourceIds.vibrate_blocked));
  }

  /**
   * Reads the whole flag set, changes only the vibrate value and writes it back, so the other site
   * flags keep their stored values.
   */
  public final void setToggleOn(boolean b) {
    WebSettingsFlags flags = config.getSiteFlags();
    flags.setVibrateAllowed(b);
    config.setSiteFlags(flags);
  }

  public final boolean isToggleOn() {
    return config.getSiteFlags().isVibrateAllowed();
  }
}
