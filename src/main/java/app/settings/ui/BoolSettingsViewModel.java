/*
 * Holds the state of the on/off site settings page: a default flag kept in the WebViewSettings
 * flags, and a UrlPartition of sites read from ItemStore. load must run before any site edit,
 * because updateSite and clearSite do nothing while filter is null. Each change writes through to
 * prefs or the store and then sets the matching LiveData, which makes the fragment rebuild.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.urlstore.UrlPartition;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.WebViewSettings;
import app.storage.WebSettingsFlags;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class BoolSettingsViewModel extends AutoDisposeViewModel {
    public final ItemStore store;
    public final WebViewSettings prefs;
    /**
     * Untyped; it holds a Boolean once load or setEnabledDefault has run.
     */
    public final MutableLiveData enabledLive = new MutableLiveData();
    public final MutableLiveData<UrlPartition> filterLive = new MutableLiveData<>(null);
    /**
     * This is the same object that filterLive holds. It is edited in place and then set on
     * filterLive again.
     */
    public UrlPartition filter = null;

    public BoolSettingsViewModel(ItemStore store, WebViewSettings prefs) {
        this.store = store;
        this.prefs = prefs;
    }

    /**
     * The flag is saved first and then published. The published value is the argument, not a fresh
     * read from prefs.
     */
    public void setEnabledDefault(boolean enabled) {
        WebSettingsFlags flags = prefs.getFlags();
        flags.setDefaultEnabled(enabled);
        prefs.saveFlags(flags);
        enabledLive.setValue(enabled);
    }

    public boolean isEnabledDefault() {
        WebSettingsFlags flags = prefs.getFlags();
        return flags.isDefaultEnabled();
    }

    public LiveData getEnabledLive() {
        return enabledLive;
    }

    public UrlPartition getFilter() {
        return filter;
    }

    public LiveData getFilterLive() {
        return filterLive;
    }

    /**
     * A key is listed only if its entry has JavaScript enabled and its autoplay result does not
     * depend on the fallback. Example: if autoplayOr(true) is true and autoplayOr(false) is false,
     * the entry has no explicit value and the key is skipped.
     */
    public void load() {
        enabledLive.setValue(isEnabledDefault());

        List<String> enabledList = new ArrayList<>();
        List<String> disabledList = new ArrayList<>();
        List<String> keys = store.keys();
        for (String key : keys) {
            GalvoBex currentConf = store.get(key);
            if (currentConf != null && currentConf.isJavascriptEnabled()) {
                // Only sites whose value does not depend on the fallback are listed
                boolean withTrueFallback = currentConf.autoplayOr(true);
                boolean withFalseFallback = currentConf.autoplayOr(false);
                if (withTrueFallback == withFalseFallback) {
                    if (currentConf.autoplayOr(false)) {
                        enabledList.add(key);
                    } else {
                        disabledList.add(key);
                    }
                }
            }
        }

        // Disabled keys are passed first and enabled keys second.
        filter = new UrlPartition(disabledList, enabledList);
        filterLive.setValue(filter);
    }

    public boolean isSiteEnabled(String url) {
        if (filter == null) return isEnabledDefault();
        // The default is passed as the fallback group: 0 when it is enabled, 1 when not. A result
        // of 0 counts as enabled.
        return filter.findGroup(url, isEnabledDefault() ? 0 : 1) == 0;
    }

    public void updateSite(String url, boolean enabled) {
        if (filter == null) {
            return;
        }
        // The store is written only when addUrl reports a change. JavaScript is switched on as
        // well, so the site meets load's filter and is listed again on the next load.
        if (filter.addUrl(url, enabled)) {
            EditableGalvoBex currentConf = store.getResult(url);
            currentConf.setJavascriptEnabled(true);
            currentConf.setAutoplay(enabled);
            store.put(url, currentConf);
            filterLive.setValue(filter);
        }
    }

    public void clearSite(String url) {
        if (filter == null) {
            return;
        }
        // The LiveData is set before the store is updated. After autoplay is cleared, an entry
        // with nothing left is deleted instead of saved.
        if (filter.remove(url)) {
            filterLive.setValue(filter);
            EditableGalvoBex currentConf = store.getResult(url);
            currentConf.clearAutoplay();

            if (currentConf.isBlank()) {
                store.remove(url);
            } else {
                store.put(url, currentConf);
            }
        }
    }
}
