/*
 * Lists the general settings rows: a layout-lock toggle (1), a sync toggle (2), links to the
 * filter editor (3) and subscriptions (4), and an extra-feature toggle (5) that appears only when
 * isFeatureEnabled holds. Toggle rows go to onItemAction, which flips the checkbox, saves the
 * setting and redraws that row; link rows go to onNavigate, which opens the matching fragment. A
 * change to sync sets settingsChanged, so onPause pushes the sync setting to syncHelper on a
 * background executor. createMenuItems builds search entries with the same ids.
 */
package unnamed;

import app.storage.WebViewSettings;
import app.resources.ids.ResourceIds;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import com.valmeno.support.widget.TitleBar;
import app.storage.WebSettingsFlags;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class GeneralSettingsFragment extends RecyclerListFragment {

    public WebViewSettings settings;
    public FilterManager syncHelper;
    public MultiTypeAdapter adapter;
    public boolean settingsChanged = false;

    /**
     * Row 5 needs device or build support and an enabled remote config service; createMenuItems
     * and onViewCreated both use this check.
     */
    public static boolean isFeatureEnabled() {
        return (DeviceSupport.isSupported() || BuildConfig.isAvailable()) && RemoteFeatureLoader.getConfigService().isEnabled();
    }

    public static List createMenuItems(final Context context) {
        SearchIndexBuilder builder = new SearchIndexBuilder(
                context,
                GeneralSettingsFragment.class,
                new int[]{ResourceIds.settings, ResourceIds.generalSettings});
        builder.addItem(1, ResourceIds.generalSettings);
        builder.addItem(2, ResourceIds.sync);
        builder.addItem(3, ResourceIds.filterEditor);
        builder.addItem(4, ResourceIds.subscriptions);
        if (isFeatureEnabled()) {
            builder.addItem(5, ResourceIds.extraFeature);
        }
        return builder.build();
    }

    @Override
    public void onPause() {
        if (settingsChanged) {
            // Runs only once the sync toggle has changed and pushes the current setting off the
            // main thread; the flag is never reset, so every later pause repeats the push.
            BackgroundExecutor2.execute(() -> syncHelper.setEnabled(settings.isSyncEnabled()));
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List items = new ArrayList<>();
        final WebSettingsFlags flags = settings.getLayoutFlags();
        final boolean flagsLocked = flags.isLocked();
        String sortSummary;
        // The locked summary names the sort mode and the formatted sort key, and the unlocked one
        // is fixed text.
        if (!flagsLocked) {
            sortSummary = getString(ResourceIds.layoutUnlockedSummary);
        } else {
            sortSummary = getString(ResourceIds.layoutLockedSummary, settings.getSortMode(), IntentUtils.formatSortKey(requireContext(), settings.getSortKey()));
        }
        items.add(new CheckableItem(1, getString(ResourceIds.generalSettings), sortSummary, flagsLocked));
        items.add(new CheckableItem(2, getString(ResourceIds.sync), getString(ResourceIds.syncSummary), settings.isSyncEnabled()));
        items.add(new ActionItem3(3, getString(ResourceIds.filterEditor), getString(ResourceIds.filterEditorSummary)));
        items.add(new ActionItem3(4, getString(ResourceIds.subscriptions), getString(ResourceIds.subscriptionsSummary)));
        boolean extraEnabled = RemoteFeatureLoader.getConfigService().isEnabled();
        if (isFeatureEnabled()) {
            // Row 5 is checked only when remote config is enabled and PreferenceHelper reports
            // support, and it is disabled whenever remote config is off.
            CheckableItem extra = new CheckableItem(5, getString(ResourceIds.extraFeature), getString(ResourceIds.extraFeatureSummary), extraEnabled && PreferenceHelper.isSupported());
            extra.setEnabled(extraEnabled);
            items.add(extra);
        }
        adapter = new MultiTypeAdapter(items);
        // Link rows (ActionItem3) go to onNavigate and toggle rows (CheckableItem) to
        // onItemAction.
        adapter.register(ActionItem3.class, new FaviconAdapter((view1, pos, item) -> onNavigate(view1, pos, (ActionItem3) item)));
        adapter.register(CheckableItem.class, new ToggleItemAdapter((view1, pos, item) -> onItemAction(view1, pos, (CheckableItem) item)));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.locate(this, recyclerView);
    }

    @Override
    public void buildSearchIndex(final TitleBar toolbar) {
        super.buildSearchIndex(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds.generalSettings);
    }

    /**
     * Each case flips the row's checked state first and then saves that new value, so the stored
     * setting follows the checkbox, then redraws only the row at that position. Example: tapping
     * the unchecked sync row checks it, saves true and sets settingsChanged for onPause.
     */
    public final void onItemAction(final View view, final int position, final CheckableItem item) {
        switch (item.getId()) {
            case 5:
                FeatureConfig config = settings.getFeatureConfig();
                item.setChecked(!item.isChecked());
                config.setEnabled(item.isChecked());
                settings.saveFeatureConfig(config);
                // Besides being saved, the new options are passed to PreferenceHelper at once.
                PreferenceHelper.apply(config.getOptions(), false);
                adapter.notifyItemChanged(position);
                break;
            case 2:
                settingsChanged = true;
                item.setChecked(!item.isChecked());
                settings.setSyncEnabled(item.isChecked());
                adapter.notifyItemChanged(position);
                break;
            case 1:
                // Row 1 saves the layout flags and rewrites its summary to match the new state,
                // with the locked text showing the sort mode and key.
                WebSettingsFlags v = settings.getLayoutFlags();
                item.setChecked(!item.isChecked());
                v.setFocusable(item.isChecked());
                settings.saveLayoutFlags(v);
                DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
                if (item.isChecked()) {
                    item.setSummary(getString(ResourceIds.layoutLockedSummary, settings.getSortMode(), IntentUtils.formatSortKey(requireContext(), settings.getSortKey())));
                } else {
                    item.setSummary(getString(ResourceIds.layoutUnlockedSummary));
                }
                adapter.notifyItemChanged(position);
                break;
        }
    }

    /**
     * Only ids 3 and 4 open a screen; any other link id is ignored.
     */
    public final void onNavigate(final View view, final int position, final ActionItem3 item) {
        switch (item.getId()) {
            case 3:
                FragmentUtils.open(this, FilterEditorFragment.class);
                break;
            case 4:
                FragmentUtils.open(this, SubscriptionListFragment.class);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The app component's inject receives this fragment here, before onViewCreated reads
        // settings.
        AppServices.getAppComponentFromContext(context).inject(this);
    }
}
