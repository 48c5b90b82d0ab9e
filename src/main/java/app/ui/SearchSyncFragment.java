/*
 * Settings page that shows one of two child fragments in a FrameLayout with a generated id:
 * AccountFragment for sync mode 0, SyncSettingsFragment otherwise. Title bar menu items switch
 * modes, and only the item leading away from the current mode is visible. The starting mode comes
 * from a "settings_search_sync_mode" argument when present, else from the stored setting.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valmeno.support.widget.TitleBar;

import app.di.AppAccessor;

import app.fragment.BaseListFragment;

import app.syncing.SyncSettingsFragment;

import app.storage.WebViewSettings;

import app.util.ToolbarTitle;

import app.resources.ids.ResourceIds;

import androidx.core.view.ViewCompat;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class SearchSyncFragment extends BaseListFragment {
    /**
     * Ids are generated once at class initialization, so they stay the same for the life of the
     * process.
     */
    public static final int CONTAINER_ID = ViewCompat.generateViewId();
    public static final int ON_OPTION_ID = ViewCompat.generateViewId();
    public static final int OFF_OPTION_ID = ViewCompat.generateViewId();
    public WebViewSettings settingsStore;
    public TitleBar optionList;

    public final int readSyncMode() {
        int syncMode = settingsStore.getSyncMode();
        Bundle args = getArguments();
        return args == null ? syncMode : args.getInt("settings_search_sync_mode", syncMode);
    }

    /**
     * Removes the argument overrides before saving, so a later readSyncMode returns the stored
     * mode.
     */
    public final void onSyncModeSelected(int mode) {
        Bundle args = getArguments();
        if (args != null) {
            args.remove("settings_search_sync_mode");
            args.remove("settings_search_target");
        }
        settingsStore.setSyncMode(mode);
        replaceSyncFragment(mode);
    }

    public final void replaceSyncFragment(int mode) {
        // E.g. mode 1 hides the "on" item and shows "off".
        updateOptionStates(mode == 0);
        Bundle args = getArguments();
        // The child receives a copy of this fragment's arguments, or null when there are none.
        getChildFragmentManager().beginTransaction().replace(CONTAINER_ID, mode == 0 ? AccountFragment.class : SyncSettingsFragment.class, args == null ? null : new Bundle(args), null).commit();
    }

    public final void updateOptionStates(boolean defaultMode) {
        optionList.setMenuItemVisible(OFF_OPTION_ID, !defaultMode);
        optionList.setMenuItemVisible(ON_OPTION_ID, defaultMode);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View frameLayout = new FrameLayout(requireContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        frameLayout.setId(CONTAINER_ID);
        return frameLayout;
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        optionList = titleBar;
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.sync_title);
        titleBar.addMenuItem(new TitleBar.MenuItem2(ON_OPTION_ID, 1, null, getString(ResourceIds.sync_option_on)),
                menuItem -> onSyncModeSelected(1));
        titleBar.addMenuItem(new TitleBar.MenuItem2(OFF_OPTION_ID, 1, null, getString(ResourceIds.sync_option_off)),
                menuItem -> onSyncModeSelected(0));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        settingsStore = AppAccessor.getPreferences();
        int syncMode = readSyncMode();
        // On restore the fragment manager brings back the child, so only menu visibility is
        // refreshed; this needs onHeaderActionCreated to have set optionList.
        if (bundle == null) {
            replaceSyncFragment(syncMode);
        } else {
            updateOptionStates(syncMode == 0);
        }
    }
}
