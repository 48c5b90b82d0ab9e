/*
 * Keeps per-site levels and a global mode for a settings screen. reload reads every stored site
 * record into a UrlIndex grouped by level and publishes it. setPolicy and resetPolicy then edit
 * that index and the stored record together, and they do nothing until reload has run. The global
 * mode comes from the high-level flag in WebViewSettings, is cached in modeLive and is refreshed
 * by updateMode.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.urlstore.UrlIndex;
import app.urlstore.UrlNormalizer;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.WebViewSettings;
import app.storage.WebSettingsFlags;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class DomainPolicyViewModel extends AutoDisposeViewModel {
    public final ItemStore settings;
    public final WebViewSettings prefs;
    /**
     * Stays null until reload runs.
     */
    public UrlIndex groups = null;
    public final MutableLiveData<Integer> modeLive = new MutableLiveData<>();
    public final MutableLiveData<UrlIndex> groupsLive = new MutableLiveData<>();

    public DomainPolicyViewModel(ItemStore settings, WebViewSettings prefs) {
        this.settings = settings;
        this.prefs = prefs;
    }

    public void setPolicy(String url, int level) {
        String site = UrlNormalizer.normalize(url);
        if (groups == null) return;
        // The record is written and the index republished only when the index reports a change,
        // and the same UrlIndex instance is posted again.
        if (groups.add(site, level)) {
            EditableGalvoBex result = settings.getResult(site);
            result.setJavascriptEnabled(true);
            result.setMixedLevel(level);
            settings.put(site, result);
            groupsLive.setValue(groups);
        }
    }

    /**
     * Computes the mode on first use, so the result is 2 or 3 even if updateMode was never called.
     */
    public int getMode() {
        Integer v = modeLive.getValue();
        if (v != null) return v;
        updateMode();
        return modeLive.getValue();
    }

    public LiveData<Integer> getModeLive() {
        return modeLive;
    }

    public int getPolicy(String url) {
        if (url == null || groups == null) return getMode();
        // The current mode is the fallback level for URLs that match no group.
        return groups.findGroup(url, getMode());
    }

    public UrlIndex getGroups() {
        return groups;
    }

    public MutableLiveData<UrlIndex> getGroupsLive() {
        return groupsLive;
    }

    public void reload() {
        updateMode();
        List<String> group0 = new ArrayList<>();
        List<String> group2 = new ArrayList<>();
        List<String> group3 = new ArrayList<>();
        // Sites with an override and a non-zero level, grouped by that level
        for (String site : (List<String>) settings.keys()) {
            GalvoBex v = settings.get(site);
            // A missing record, disabled JavaScript or level 0 each skip the site.
            int mi = v == null ? 0 : v.getMixedLevel();
            if (v == null || !v.isJavascriptEnabled() || mi == 0) continue;
            if (mi == 3) {
                group3.add(site);
            } else if (mi == 2) {
                group2.add(site);
            } else {
                // Any other non-zero level, for example 1 or 5, lands here and is indexed at level
                // 1.
                group0.add(site);
            }
        }
        // A fresh index replaces the old one, so reload drops sites that are no longer in the
        // store.
        groups = new UrlIndex();
        groups.addAll(group0, 1);
        groups.addAll(group2, 2);
        groups.addAll(group3, 3);
        groupsLive.setValue(groups);
    }

    public void resetPolicy(String url) {
        String site = UrlNormalizer.normalize(url);
        if (groups == null) return;
        if (groups.remove(site)) {
            groupsLive.setValue(groups);
            EditableGalvoBex result = settings.getResult(site);
            // Clearing the level leaves the record's other settings intact, and a record with
            // nothing left set is deleted rather than stored empty.
            result.setMixedLevel(0);
            if (result.isBlank()) {
                settings.remove(site);
            } else {
                settings.put(site, result);
            }
        }
    }

    public void setMode(int mode) {
        WebSettingsFlags flagsHolder = prefs.getFlags();
        // Any mode other than 3 clears the flag, so setMode(1) behaves like setMode(2).
        flagsHolder.setHighLevel(mode == 3);
        prefs.setFlags(flagsHolder);
        updateMode();
    }

    public final void updateMode() {
        int mode = prefs.getFlags().isHighLevel() ? 3 : 2;
        // setValue must run on the main thread, as LiveData requires.
        modeLive.setValue(mode);
    }
}
