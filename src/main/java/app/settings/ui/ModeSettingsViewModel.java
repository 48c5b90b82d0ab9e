/*
 * Holds the state of the mode page: the default mode from the WebViewSettings flags, mirrored in
 * modeLive, and a UrlIndex of sites keyed by their stored third-party level. load fills both.
 * setSiteMode and clearSite normalize the URL, edit the index, write ItemStore and set filterLive
 * again, and they do nothing before load has run.
 */
package app.settings.ui;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.urlstore.UrlNormalizer;
import app.urlstore.UrlIndex;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.WebViewSettings;
import app.storage.WebSettingsFlags;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class ModeSettingsViewModel extends AutoDisposeViewModel {
    public final ItemStore store;
    public final WebViewSettings prefs;
    /**
     * Untyped; it holds an Integer set by refreshMode.
     */
    public final MutableLiveData modeLive = new MutableLiveData();
    public final MutableLiveData<UrlIndex> filterLive = new MutableLiveData<>(null);
    public UrlIndex filter = null;

    public ModeSettingsViewModel(ItemStore store, WebViewSettings prefs) {
        this.store = store;
        this.prefs = prefs;
    }

    public void setDefaultMode(int mode) {
        WebSettingsFlags flags = prefs.getFlags();
        flags.setDefaultMode(mode);
        prefs.saveFlags(flags);
        // The mode is read back from prefs, so modeLive shows the value that was actually saved.
        refreshMode();
    }

    public MutableLiveData getModeLive() {
        return modeLive;
    }

    /**
     * Fills modeLive on first use when it has no value. setValue is synchronous, so the second
     * read sees the value refreshMode just stored.
     */
    public int getMode() {
        if (modeLive.getValue() != null) {
            return (int) modeLive.getValue();
        }
        refreshMode();
        return (int) modeLive.getValue();
    }

    public int getModeFor(String url) {
        if (filter == null) {
            return getMode();
        }
        // The default mode is the fallback for URLs not in the index.
        return filter.findGroup(url, getMode());
    }

    public UrlIndex getFilter() {
        return filter;
    }

    public MutableLiveData getFilterLive() {
        return filterLive;
    }

    /**
     * Null entries, entries with JavaScript off, and level 0 are skipped. Levels 3 and 2 get their
     * own lists, and any other non-zero level goes to mode 1. Example: a level of 5 is listed as
     * mode 1.
     */
    public void load() {
        refreshMode();

        List<String> modeListOne = new ArrayList<>();
        List<String> modeListTwo = new ArrayList<>();
        List<String> modeListThree = new ArrayList<>();
        List<String> keys = store.keys();
        for (String key : keys) {
            GalvoBex currentConf = store.get(key);
            int mode = currentConf != null? currentConf.getThirdPartyLevel(): 0;
            if (currentConf != null && currentConf.isJavascriptEnabled() && mode != 0) {
                if (mode == 3) {
                    modeListThree.add(key);
                } else if (mode == 2) {
                    modeListTwo.add(key);
                } else {
                    modeListOne.add(key);
                }
            }
        }

        filter = new UrlIndex();
        filter.addAll(modeListOne, 1);
        filter.addAll(modeListTwo, 2);
        filter.addAll(modeListThree, 3);
        filterLive.setValue(filter);
    }

    public void setSiteMode(String url, int mode) {
        // The normalized form is used both as the index key and as the store key.
        url = UrlNormalizer.normalize(url);
        if (filter == null) {
            return;
        }
        // The store is written only when the index changed. JavaScript is switched on too, so load
        // lists the site again.
        if (filter.add(url, mode)) {
            EditableGalvoBex currentConf = store.getResult(url);
            currentConf.setJavascriptEnabled(true);
            currentConf.setThirdPartyLevel(mode);
            store.put(url, currentConf);
            filterLive.setValue(filter);
        }
    }

    public void clearSite(String url) {
        url = UrlNormalizer.normalize(url);
        if (filter == null) {
            return;
        }
        // The LiveData is set before the store is updated. Level 0 is what load treats as no mode,
        // and an entry left blank is deleted.
        if (filter.remove(url)) {
            filterLive.setValue(filter);
            EditableGalvoBex currentConf = store.getResult(url);
            currentConf.setThirdPartyLevel(0);

            if (currentConf.isBlank()) {
                store.remove(url);
            } else {
                store.put(url, currentConf);
            }
        }
    }

    /**
     * Reads the saved default and publishes it, replacing any cached value that getMode returns.
     */
    public final void refreshMode() {
        WebSettingsFlags flags = prefs.getFlags();
        modeLive.setValue(flags.getDefaultMode());
    }
}
