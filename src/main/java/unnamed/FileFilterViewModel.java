/*
 * Keeps a SiteFilter of per-site allow and block rules in step with a DataRepository, and
 * publishes it along with layout flags through two SettableLiveData fields. refreshFilter must run
 * first: it sorts every enabled site that has a rule into an allowed or a blocked list and builds
 * the filter. Until then filter is null, toggleItem and updateItemFlags do nothing, and
 * matchesFilter falls back to the enabled flag. Each edit changes the filter, then the stored
 * SiteSettings under the same normalized key, and republishes the same filter object.
 */
package unnamed;

import app.storage.WebViewSettings;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import app.storage.WebSettingsFlags;
import app.storage.DarkModeFlags;

public class FileFilterViewModel extends AutoDisposeViewModel {
    /**
     * Current filter result cache
     */
    public SiteFilter filter = null;
    /**
     * Settings live data
     */
    public final SettableLiveData<WebSettingsFlags> settingsLiveData = new SettableLiveData<>();
    /**
     * Filter result live data
     */
    public final SettableLiveData<SiteFilter> filterLiveData = new SettableLiveData<>(null);
    /**
     * Repository
     */
    public final DataRepository repository;
    /**
     * Preferences
     */
    public final WebViewSettings settingsStore;

    public FileFilterViewModel(DataRepository repository, WebViewSettings settingsStore) {
        this.repository = repository;
        this.settingsStore = settingsStore;
    }

    /**
     * Removes the filter rule of an item
     *
     * @param key Key
     */
    public void toggleItem(final String key) {
        String siteKey = SiteKeys.normalize(key);
        // Stored settings are touched only when removeRule reports a change. After the rule is
        // reset, settings left at their defaults are deleted rather than saved.
        if (filter != null && filter.removeRule(siteKey)) {
            filterLiveData.setData(filter);

            final SiteSettings item = repository.getSettings(siteKey);
            item.resetRule();

            if (item.isDefault()) {
                repository.removeSettings(siteKey);
            } else {
                repository.putSettings(siteKey, item);
            }
        }
    }

    /**
     * Update an item
     *
     * @param key  Key
     * @param flag Value
     */
    public void updateItemFlags(final String key, final boolean flag) {
        String siteKey = SiteKeys.normalize(key);
        // The filter changes first. The stored item is then marked as an override with the given
        // allowed value, and only after that is the filter republished.
        if (filter != null && filter.setRule(siteKey, flag)) {
            final SiteSettings item = repository.getSettings(siteKey);
            // Flag configuration
            item.setOverride(true);
            item.setAllowed(flag);

            repository.putSettings(siteKey, item);
            // Update live data
            filterLiveData.setData(filter);
        }
    }

    /**
     * Notify to fetch the latest data
     */
    public void refreshFilter() {
        final WebSettingsFlags settings = settingsStore.getLayoutFlags();
        settingsLiveData.setData(settings);

        final List<String> whitelisted = new ArrayList<>();
        final List<String> blacklisted = new ArrayList<>();
        final List<String> sites = repository.getKeys();
        for (final String key : sites) {
            final SiteItem siteItem = repository.getSite(key);
            if (siteItem != null && siteItem.isEnabled() && siteItem.hasRule()) {
                if (siteItem.isAllowed(false)) {
                    whitelisted.add(key);
                } else {
                    blacklisted.add(key);
                }
            }
        }
        // The SiteFilter constructor takes the blocked list first, then the allowed one.
        filter = new SiteFilter(blacklisted, whitelisted);
        filterLiveData.setData(filter);
    }

    /**
     * Update and save settings
     *
     * @param settings     First flag
     * @param showDisabled Second flag
     */
    public void saveSettings(final boolean settings, final boolean showDisabled) {
        final WebSettingsFlags option = settingsStore.getLayoutFlags();
        option.setEnabled(settings);
        option.setShowDisabled(showDisabled);
        settingsStore.putLayoutFlags(option);
        // Flag configuration
        DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        settingsLiveData.setData(option);
    }

    public SiteFilter getFilter() {
        return filter;
    }

    /**
     * Filter result flows
     */
    public LiveData<SiteFilter> getFilterLiveData() {
        return filterLiveData;
    }

    public WebSettingsFlags getCachedSettings() {
        return settingsLiveData.getData();
    }

    public LiveData<WebSettingsFlags> getSettingsLiveData() {
        return settingsLiveData;
    }

    // Loads the settings when none are cached yet
    public boolean isEnabledSetting() {
        WebSettingsFlags settings = getCachedSettings();
        if (settings == null) {
            settings = settingsStore.getLayoutFlags();
            settingsLiveData.setData(settings);
        }
        return settings.isEnabled();
    }

    public boolean matchesFilter(final String key) {
        // With no filter, every key gets the enabled setting alone; otherwise filter.isEnabled
        // receives the key together with that setting.
        if (filter == null) {
            return isEnabledSetting();
        } else {
            return filter.isEnabled(key, isEnabledSetting());
        }
    }
}
