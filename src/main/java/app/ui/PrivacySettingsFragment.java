/*
 * Shows a short list of privacy toggles backed by the shared web settings and writes each tap
 * straight back to them. onViewCreated reads the privacy flags object once, builds one checkable
 * row per option and routes every row click to toggleItem. toggleItem flips the row, copies the
 * new state into that same cached flags object, saves the whole object and redraws only the tapped
 * row. buildSearchItems registers rows with the same ids (1, 6 and 4) so that settings search can
 * find and highlight them once the list is attached.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.resources.ids.ResourceIds;
import app.storage.DarkModeFlags;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.util.ToolbarTitle;

import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class PrivacySettingsFragment extends ListPageFragment {

    /**
     * The repository is available from construction, but privacySettings is only read in
     * onViewCreated, so toggleItem depends on the view having been created first.
     */
    public final WebViewSettings settingsRepository = AppAccessor.getPreferences();
    public WebSettingsFlags privacySettings;
    public MultiTypeAdapter adapter;

    public static List buildSearchItems(Context context) {
        int[] breadcrumbs = new int[]{ResourceIds.resHc};
        SearchItemBuilder builder = new SearchItemBuilder(context, PrivacySettingsFragment.class, breadcrumbs);
        builder.addWithKeywords(1, ResourceIds.resU3, "DNT");
        builder.addWithKeywords(6, ResourceIds.resQ3);
        builder.addWithKeywords(4, ResourceIds.resS3, "GPC");
        return builder.getItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because toggleItem changes and saves this same instance on every tap
        // instead of reading it again.
        this.privacySettings = this.settingsRepository.getPrivacySettings();
        List<Object> items = new ArrayList<>();
        items.add(new CheckableItem(1, getString(ResourceIds.resU3), this.privacySettings.isDntEnabled()));
        items.add(new CheckableItem(6, getString(ResourceIds.resQ3), this.privacySettings.isTrackingProtected()));
        items.add(new CheckableItem(4, getString(ResourceIds.resS3), getString(ResourceIds.resT3), this.privacySettings.isGpcEnabled()));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no item animator, notifyItemChanged in toggleItem redraws the row in place without
        // a change animation.
        this.recyclerView.setItemAnimator(null);
        this.adapter = new MultiTypeAdapter(items);
        this.adapter.register(CheckableItem.class, new CheckableItemAdapter((anchor, position, item) -> {
            CheckableItem checkableItem = (CheckableItem) item;
            this.toggleItem(anchor, position, checkableItem);
        }));
        this.recyclerView.setAdapter(this.adapter);
        // Runs after setAdapter, so the rows built above already exist when a pending search
        // target is looked up.
        SettingsSearchLocator.highlightPending(this, this.recyclerView);
    }

    /**
     * Chooses the flag by row id. Ids 1, 4 and 5 set their flag, save it and mark DarkModeFlags
     * dirty. Id 6 saves without marking it. Any other id only rebinds the row.
     */
    private void toggleItem(View view, int position, CheckableItem item) {
        int id = item.getId();
        if (id == 1) {
            // The row is flipped first and its new value is read back, so the saved flag always
            // matches what the row will show.
            item.setChecked2(!item.isChecked2());
            this.privacySettings.setDntEnabled(item.isChecked2());
            this.settingsRepository.savePrivacySettings(this.privacySettings);
            DarkModeFlags.getInstance().markDirty(true);
        } else if (id == 4) {
            item.setChecked2(!item.isChecked2());
            this.privacySettings.setGpcEnabled(item.isChecked2());
            this.settingsRepository.savePrivacySettings(this.privacySettings);
            DarkModeFlags.getInstance().markDirty(true);
        } else if (id == 5) {
            item.setChecked2(!item.isChecked2());
            this.privacySettings.setStrictMode(item.isChecked2());
            this.settingsRepository.savePrivacySettings(this.privacySettings);
            DarkModeFlags.getInstance().markDirty(true);
        } else if (id == 6) {
            item.setChecked2(!item.isChecked2());
            this.privacySettings.setTrackingProtected(item.isChecked2());
            this.settingsRepository.savePrivacySettings(this.privacySettings);
        }
        // Runs for every id, so the tapped row is rebound even when no branch matched.
        this.adapter.notifyItemChanged(position);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.resHc);
    }
}
