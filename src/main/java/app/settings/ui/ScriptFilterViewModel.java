/*
 * Keeps a per-site allow/block partition for the scripts setting, next to the global scripts flag.
 * load collects store entries that have a plugins value into a UrlPartition. setRule and remove
 * update the partition and the store entry before republishing it. Until load runs, rules is null,
 * so edits are ignored and isAllowed returns the global flag.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;
import app.storage.DarkModeFlags;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.store2.ItemStore;
import app.urlstore.UrlPartition;

import mark.via.common.rx.AutoDisposeViewModel;

public class ScriptFilterViewModel extends AutoDisposeViewModel {
  public final ItemStore repository;
  public final WebViewSettings settings;
  public final MutableLiveData enabledData = new MutableLiveData();
  public final MutableLiveData rulesData = new MutableLiveData(null);

  public UrlPartition rules = null;

  public ScriptFilterViewModel(ItemStore repository, WebViewSettings settings) {
    this.repository = repository;
    this.settings = settings;
  }

  public void setRule(String host, boolean allowed) {
    // The store is written only when the partition changes; the flag set next keeps the entry
    // readable by load.
    if (rules != null && rules.addUrl(host, allowed)) {
      EditableGalvoBex config = repository.getResult(host);
      config.setJavascriptEnabled(true);
      config.setPlugins(allowed);

      repository.put(host, config);
      rulesData.setValue(rules);
    }
  }

  public boolean isEnabled() {
    return settings.current().isScriptsEnabled();
  }

  public LiveData getEnabledData() {
    return enabledData;
  }

  public UrlPartition getRules() {
    return rules;
  }

  public LiveData getRulesData() {
    return rulesData;
  }

  public boolean isAllowed(String host) {
    // Without loaded rules, fall back to the global setting
    if (rules == null) {
      return isEnabled();
    }
    // The partition lookup gets the global flag as its second argument.
    return rules.removeUrl(host, isEnabled());
  }

  public void load() {
    enabledData.setValue(isEnabled());

    List allowed = new ArrayList<>();
    List blocked = new ArrayList<>();

    for (String host : (List<String>) repository.keys()) {
      GalvoBex config = repository.get(host);

      // Skips missing entries, entries without the flag, and entries with no plugins value; for
      // the rest, true means allowed.
      if (config == null || !config.isJavascriptEnabled() || !config.hasPlugins()) {
        continue;
      }

      if (config.pluginsOr(false)) {
        allowed.add(host);
      } else {
        blocked.add(host);
      }
    }

    // Blocked list first, then allowed.
    rules = new UrlPartition(blocked, allowed);
    rulesData.setValue(rules);
  }

  public void remove(String host) {
    if (rules == null || !rules.remove(host)) {
      return;
    }

    rulesData.setValue(rules);
    EditableGalvoBex site = repository.getResult(host);
    // Only the plugins value is cleared; the entry is dropped when nothing else remains in it.
    site.clearPlugins();

    if (site.isBlank()) {
      repository.remove(host);
    } else {
      repository.put(host, site);
    }
  }

  public void setEnabled(boolean enabled) {
    WebSettingsFlags settings = this.settings.current();
    settings.setScriptsEnabled(enabled);
    this.settings.save(settings);
    // Also enables the shared DarkModeFlags instance, passing true whatever the argument.
    DarkModeFlags.getInstance().setEnabled(true);

    enabledData.setValue(enabled);
  }
}
