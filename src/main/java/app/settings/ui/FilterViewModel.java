/*
 * Keeps a per-site allow/block partition for the ads setting, next to the global on/off flag. load
 * gathers store entries that hold a fixed ads value into a UrlPartition. setRule and remove change
 * the partition and the matching store entry, then republish it. Until load runs, rules is null,
 * setRule and remove do nothing, and isAllowed answers with the global flag.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.store2.ItemStore;
import app.urlstore.UrlPartition;

import mark.via.common.rx.AutoDisposeViewModel;

public class FilterViewModel extends AutoDisposeViewModel {
  public final ItemStore repository;
  public final WebViewSettings settings;
  public final MutableLiveData enabledData = new MutableLiveData();
  public final MutableLiveData rulesData = new MutableLiveData(null);

  public UrlPartition rules = null;

  public FilterViewModel(ItemStore repository, WebViewSettings settings) {
    this.repository = repository;
    this.settings = settings;
  }

  public void setRule(String host, boolean allowed) {
    // The host is used as given, and the store is written only when the partition reports a
    // change.
    if (rules != null && rules.addUrl(host, allowed)) {
      EditableGalvoBex config = repository.getResult(host);
      // load skips entries without this flag, so it is set to keep the rule visible on the next
      // load.
      config.setJavascriptEnabled(true);
      config.setAds(allowed);

      repository.put(host, config);
      rulesData.setValue(rules);
    }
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

  public boolean isEnabled() {
    return settings.current().isEnabled();
  }

  public boolean isAllowed(String host) {
    // Without loaded rules, fall back to the global setting
    if (rules == null) {
      return isEnabled();
    }
    // The global flag goes in as the second argument of the partition lookup.
    return rules.removeUrl(host, isEnabled());
  }
  
  public void load() {
    enabledData.setValue(isEnabled());
    
    List allowed = new ArrayList<>();
    List blocked = new ArrayList<>();
    
    for (String host : (List<String>) repository.keys()) {
      GalvoBex config = repository.get(host);
      
      // An entry counts only when adsOr gives the same answer for both arguments, so its value
      // does not depend on the argument; entries whose answers differ are skipped.
      if (config == null || !config.isJavascriptEnabled() ||
              config.adsOr(true) != config.adsOr(false)) {
        continue;
      }
      
      if (config.adsOr(false)) {
        allowed.add(host);
      } else {
        blocked.add(host);
      }
    }

    // Blocked hosts go in as the first argument and allowed hosts as the second.
    rules = new UrlPartition(blocked, allowed);
    rulesData.setValue(rules);
  }

  public void remove(String host) {
    if (rules == null || !rules.remove(host)) {
      return;
    }
    
    rulesData.setValue(rules);
    EditableGalvoBex site = repository.getResult(host);
    // Only the ads value is cleared; the entry is deleted when nothing else remains.
    site.clearAds();
    
    if (site.isBlank()) {
      repository.remove(host);
    } else {
      repository.put(host, site);
    }
  }

  public void setEnabled(boolean enabled) {
    WebSettingsFlags settings = this.settings.current();
    settings.setEnabled(enabled);
    this.settings.save(settings);

    // Published after the save, so observers see the value that was stored.
    enabledData.setValue(enabled);
  }
}
