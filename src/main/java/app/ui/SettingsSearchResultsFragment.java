/*
 * Settings page listing a skin-pack entry and up to two toggles, one shown only on Android 12 or
 * later and one only when LayoutUtils.enabled is set. buildItems reads SecondaryFlags into rows
 * and updateItems diffs them into a MultiTypeAdapter. The click handlers either navigate or flip a
 * flag, save it and redraw the row. createMenuItems feeds the settings search with the same ids
 * under the same conditions, so the two lists must change together.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.di.AppAccessor;

import app.fragment.ListPageFragment;

import app.skin.SkinPackFragment;

import app.storage.SecondaryFlags;
import app.storage.WebViewSettings;

import app.util.LayoutUtils;
import app.util.ToolbarTitle;

import app.resources.ids.ResourceIds;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ItemDiffCallback;
import app.list.ListItem;
import app.list.ListItemAdapter;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsSearchResultsFragment extends ListPageFragment {
    public MultiTypeAdapter adapter;
    public WebViewSettings settingsStore;

    /**
     * Row ids 2, 1 and 3 are what onItemClicked and onToggleClicked switch on.
     */
    private List buildItems() {
        SecondaryFlags secondaryFlags = settingsStore.getSecondaryFlags();
        List items = new ArrayList();
        items.add(new ListItem(2, getString(ResourceIds.skin_packs)));
        // Build.VERSION_CODES.S is API level 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            items.add(new CheckableItem(1, getString(ResourceIds.flag2_title), getString(ResourceIds.flag2_summary), secondaryFlags.isFlag2()));
        }
        if (LayoutUtils.enabled) {
            items.add(new CheckableItem(3, getString(ResourceIds.flag4_title), secondaryFlags.isFlag4()));
        }
        return items;
    }

    /**
     * No-op until onViewCreated creates the adapter. The diff is computed against the old items
     * before setItems replaces them, so only changed rows are updated.
     */
    private void updateItems(List list) {
        MultiTypeAdapter currentAdapter = adapter;
        if (currentAdapter == null) {
            return;
        }
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback(currentAdapter.getItems(), list));
        adapter.setItems(list);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.settings_page_title));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        settingsStore = AppAccessor.getPreferences();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MultiTypeAdapter(Collections.emptyList());
        ItemBinder listItemBinder = new ListItemAdapter();
        // Each binder's click listener casts to the item class it is registered for.
        listItemBinder.setOnItemClickListener((itemView, position, item) -> { onItemClicked((ListItem) item);
        });
        adapter.register(ListItem.class, listItemBinder);

        ItemBinder checkableItemBinder = new CheckableItemAdapter();
        checkableItemBinder.setOnItemClickListener((itemView, position, item) -> {onToggleClicked((CheckableItem) item, position);
        });
        adapter.register(CheckableItem.class, checkableItemBinder);

        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
        // The first call diffs against the empty starting list, so every row arrives as an
        // insertion.
        updateItems(buildItems());
    }

    /**
     * The new value inverts the row's shown state and is saved, then read back from the flags so
     * the row shows what was stored; notifyItemChanged redraws only that row. Ids other than 1 and
     * 3 are ignored.
     */
    public final void onToggleClicked(CheckableItem checkableItem, int position) {
        int id = checkableItem.getId();
        if (id == 1) {
            SecondaryFlags secondaryFlags = settingsStore.getSecondaryFlags();
            secondaryFlags.setFlag2(!checkableItem.isChecked2());
            settingsStore.saveSecondaryFlags(secondaryFlags);
            checkableItem.setChecked2(secondaryFlags.isFlag2());
            adapter.notifyItemChanged(position);
            return;
        }
        if (id == 3) {
            SecondaryFlags secondaryFlags2 = settingsStore.getSecondaryFlags();
            secondaryFlags2.setFlag4(!checkableItem.isChecked2());
            settingsStore.saveSecondaryFlags(secondaryFlags2);
            checkableItem.setChecked2(secondaryFlags2.isFlag4());
            adapter.notifyItemChanged(position);
            // Only the id-3 toggle also shows a toast after changing.
            UiUtils.showMessageRes(requireContext(), ResourceIds.flag4_toast);
        }
    }

    public final void onItemClicked(ListItem listItem) {
        // Only id 2 navigates, to SkinPackFragment.
        if (listItem.getId() == 2) {
            FragmentUtils.navigateTo(this, SkinPackFragment.class);
        }
    }

    public static List createMenuItems(Context context) {
        // Entries are filed under the page title and use the same ids and conditions as
        // buildItems, so search hits point at rows that exist.
        SearchItemBuilder configData = new SearchItemBuilder(context,
                SettingsSearchResultsFragment.class, new int[]{ResourceIds.settings_page_title});
        configData.addWithKeywords(2, ResourceIds.skin_packs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            configData.addWithKeywords(1, ResourceIds.flag2_title);
        }
        if (LayoutUtils.enabled) {
            configData.addWithKeywords(3, ResourceIds.flag4_title);
        }
        return configData.getItems();
    }
}
