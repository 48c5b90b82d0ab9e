/*
 * Keeps a map from normalized site keys to a per-site integer value, loaded from the item store
 * and updated with the store on every edit, plus a global flag and a limit held in the web
 * settings. Editing a site value or the limit sets the DarkModeFlags changed flag; toggling the
 * global flag does not.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.urlstore.UrlNormalizer;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;
import app.storage.WebSettingsFlags;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class SiteValueViewModel extends AutoDisposeViewModel {
    public final WebViewSettings settings;
    public final ItemStore repository;
    /**
     * Holds only entries with isJavascriptEnabled and a value above zero; this same instance is
     * published on valuesLive each time.
     */
    public final HashMap<String, Integer> valueMap = new HashMap<>();
    public final MutableLiveData<Map<String, Integer>> valuesLive = new MutableLiveData<>();
    public int defaultValue = 100;

    public SiteValueViewModel(ItemStore repository, WebViewSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    public void loadValues() {
        // The map is not cleared first, so a repeat call adds or overwrites entries but keeps keys
        // that are already present.
        for (String key : (List<String>) repository.keys()) {
            GalvoBex conf = repository.get(key);
            // A missing entry or missing value reads as 0 and is skipped; for example an entry
            // with value 120 is kept, while one with 0 is not.
            int value = conf != null ? conf.textSizeOr(0) : 0;
            if (conf != null && conf.isJavascriptEnabled() && value > 0) {
                valueMap.put(key, value);
            }
        }
        valuesLive.setValue(valueMap);
    }

    public Map<String, Integer> getValues() {
        return valueMap;
    }

    public LiveData<Map<String, Integer>> getValuesLive() {
        return valuesLive;
    }

    public void setSiteValue(String key, int content) {
        String index = UrlNormalizer.normalize(key);
        if (index == null || index.isEmpty()) {
            return;
        }
        EditableGalvoBex conf = repository.getResult(index);
        conf.setJavascriptEnabled(true);
        conf.setTextSize(content);
        repository.put(index, conf);
        DarkModeFlags.getInstance().setChanged(true);
        valueMap.put(index, content);
        valuesLive.setValue(valueMap);
    }

    public void removeSite(String key) {
        String index = UrlNormalizer.normalize(key);
        if (index == null || index.isEmpty() || !valueMap.containsKey(index)) {
            return;
        }
        EditableGalvoBex conf = repository.getResult(index);
        // Zero is the value loadValues treats as unset, so this drops the site from the list while
        // keeping the entry's other settings.
        conf.setTextSize(0);
        if (conf.isBlank()) {
            repository.remove(index);
        } else {
            repository.put(index, conf);
        }
        DarkModeFlags.getInstance().setChanged(true);
        valueMap.remove(index);
        valuesLive.setValue(valueMap);
    }

    public boolean isEnabled() {
        return settings.getFlags().isValueEnabled();
    }

    public void setEnabled(boolean enabled) {
        WebSettingsFlags status = settings.getFlags();
        status.setValueEnabled(enabled);
        settings.setFlags(status);
    }

    public int getLimit() {
        return settings.getLimit();
    }

    public void setLimit(int value) {
        // Limits of zero or below are ignored.
        if (value <= 0) {
            return;
        }
        settings.setLimit(value);
        DarkModeFlags.getInstance().setChanged(true);
    }
}
