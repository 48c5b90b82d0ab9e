/*
 * Holds the global list mode and a two-group partition of stored sites for the list page, and
 * writes changes back to the web settings and the item store. loadRules must run first: until then
 * ruleSet is null, so setRule and removeRule do nothing and isRuleEnabled falls back to the global
 * flag. Every change is republished on settingsLive or rulesLive so the page rebuilds.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.urlstore.UrlNormalizer;
import app.urlstore.UrlPartition;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;
import app.storage.WebSettingsFlags;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class SiteListViewModel extends AutoDisposeViewModel {
    public final WebViewSettings settings;
    public final ItemStore repository;
    public final MutableLiveData<WebSettingsFlags> settingsLive = new MutableLiveData<>();
    public final MutableLiveData<UrlPartition> rulesLive = new MutableLiveData<>(null);
    /**
     * The same instance rulesLive carries; setRule and removeRule call into it and then republish
     * it.
     */
    public UrlPartition ruleSet = null;

    public SiteListViewModel(ItemStore repository, WebViewSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    public void loadRules() {
        // The settings are published before the rule set is rebuilt.
        WebSettingsFlags flags = settings.getFlags();
        settingsLive.setValue(flags);
        List<String> negative = new ArrayList<>();
        List<String> positive = new ArrayList<>();
        for (String key : (List<String>) repository.keys()) {
            GalvoBex conf = repository.get(key);
            // Only entries that exist, report isJavascriptEnabled and have an images value are
            // counted; imagesOr(false) then places each one in positive (true) or negative.
            if (conf == null || !conf.isJavascriptEnabled() || !conf.hasImages()) {
                continue;
            }
            if (conf.imagesOr(false)) {
                positive.add(key);
            } else {
                negative.add(key);
            }
        }
        ruleSet = new UrlPartition(negative, positive);
        rulesLive.setValue(ruleSet);
    }

    public LiveData<WebSettingsFlags> getSettingsLive() {
        return settingsLive;
    }

    public LiveData<UrlPartition> getRulesLive() {
        return rulesLive;
    }

    public WebSettingsFlags getSettings() {
        return settingsLive.getValue();
    }

    public UrlPartition getRuleSet() {
        return ruleSet;
    }

    /**
     * If nothing has been published yet, this reads and publishes the stored flags, so it also
     * works before loadRules.
     */
    public boolean isGlobalEnabled() {
        WebSettingsFlags status = getSettings();
        if (status == null) {
            status = settings.getFlags();
            settingsLive.setValue(status);
        }
        return status.isListEnabled();
    }

    public boolean isRuleEnabled(String key) {
        if (ruleSet == null) {
            return isGlobalEnabled();
        }
        return ruleSet.removeUrl(key, isGlobalEnabled());
    }

    public void setRule(String key, boolean allowed) {
        String index = UrlNormalizer.normalize(key);
        // The store is written only when ruleSet exists and addUrl reports true; the entry gets
        // isJavascriptEnabled set plus the images value.
        if (ruleSet != null && ruleSet.addUrl(index, allowed)) {
            EditableGalvoBex conf = repository.getResult(index);
            conf.setJavascriptEnabled(true);
            conf.setImages(allowed);
            repository.put(index, conf);
            rulesLive.setValue(ruleSet);
        }
    }

    public void removeRule(String key) {
        String index = UrlNormalizer.normalize(key);
        // Clearing images can leave the entry empty; isBlank then removes it from the store
        // instead of writing it back.
        if (ruleSet != null && ruleSet.remove(index)) {
            rulesLive.setValue(ruleSet);
            EditableGalvoBex conf = repository.getResult(index);
            conf.clearImages();
            if (conf.isBlank()) {
                repository.remove(index);
            } else {
                repository.put(index, conf);
            }
        }
    }

    public void updateSettings(boolean foreverAllowed, boolean temporaryAllowed) {
        WebSettingsFlags flags = settings.getFlags();
        flags.setListForced(foreverAllowed);
        flags.setListEnabled(temporaryAllowed);
        settings.setFlags(flags);
        // Sets the DarkModeFlags singleton's changed flag after persisting, and only then
        // publishes the new flags.
        DarkModeFlags.getInstance().setChanged(true);
        settingsLive.setValue(flags);
    }
}
