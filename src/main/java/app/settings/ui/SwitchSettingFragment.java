/*
 * Shows a single switch that turns a global web setting on or off. It reads and writes the
 * disabled flag in WebViewSettings directly, with no view model or LiveData. The row is built once
 * in onViewCreated, and a tap flips the row in place, refreshes its summary and saves the new
 * value.
 */
package app.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.di.AppAccessor;

import app.fragment.ListPageFragment;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;

import app.resources.ids.ResourceIds;

import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

import app.util.ToolbarTitle;

import com.valmeno.support.widget.TitleBar;

import mark.via.settings.search.SettingsSearchLocator;
import mark.via.settings.search.SearchItemBuilder;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

public class SwitchSettingFragment extends ListPageFragment {

    /**
     * Holds the settings store; it is assigned in onViewCreated before isEnabled is first called.
     */
    public WebViewSettings viewModel;
    public MultiTypeAdapter adapter;

    /**
     * Registers this page in settings search under key 1.
     */
    public static List buildTabs(Context ctx) {
        SearchItemBuilder builder = new SearchItemBuilder(ctx, SwitchSettingFragment.class, new int[] {
                ResourceIds.search_path_root, ResourceIds.search_path_section, ResourceIds.switch_setting_title});
        builder.addWithKeywords(1, ResourceIds.switch_setting_title);
        return builder.getItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned first, because isEnabled just below reads it.
        viewModel = AppAccessor.getPreferences();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        List items = new ArrayList();

        boolean isEnabled = isEnabled();
        items.add(new CheckableItem(1,
                getString(ResourceIds.switch_setting_title),
                getStatusText(isEnabled),
                isEnabled));
        adapter = new MultiTypeAdapter(items);
        ItemBinder checkBinder = new CheckableItemAdapter();
        // The item is flipped in memory, redrawn with notifyItemChanged, then saved; nothing
        // reloads the list from storage, so the row and the stored flag stay in step only through
        // this path.
        checkBinder.setClickListener((view1, pos, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            checkableItem.setChecked2(!checkableItem.isChecked2());
            checkableItem.setSummary(getStatusText(checkableItem.isChecked2()));
            adapter.notifyItemChanged(pos);
            saveEnabled(checkableItem.isChecked2());
        });
        adapter.register(CheckableItem.class, checkBinder);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.highlightPending(this, recyclerView);
    }

    public final boolean isEnabled() {
        // The stored flag is inverted: disabled false shows as enabled.
        return !viewModel.current().isDisabled();
    }

    public final String getStatusText(boolean enabled) {
        // Summary text matches the switch: enabled when on, disabled when off.
        return getString(enabled ? ResourceIds.enabled : ResourceIds.disabled);
    }

    public final void saveEnabled(boolean enabled) {
        WebSettingsFlags settings = viewModel.current();
        // For example, turning the switch on stores disabled = false.
        settings.setDisabled(!enabled);
        viewModel.save(settings);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitle(titleBar, getString(ResourceIds.switch_setting_title));
    }
}
