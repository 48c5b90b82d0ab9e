/*
 * Holds the global mode and the per-host rules for one site permission. Modes 1, 2 and 3 are
 * rules, and 0 means a host has none. The global mode comes from a saved boolean flag: it is 3
 * when the flag is set and 2 otherwise, and it is published on modeLive. Per-host rules sit in a
 * UrlIndex grouped by mode and are copied into each host's record in the item store. loadRules
 * must run before host changes take effect, because setHostMode and removeHost do nothing while
 * the index is null.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.urlstore.UrlNormalizer;
import app.urlstore.UrlIndex;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class SitePermissionViewModel extends AutoDisposeViewModel {
  public final ItemStore repository;
  public final WebViewSettings settings;
  public UrlIndex rules = null;
  public final MutableLiveData modeLive = new MutableLiveData();
  public final MutableLiveData rulesLive = new MutableLiveData();

  public SitePermissionViewModel(ItemStore repository, WebViewSettings settings) {
    this.repository = repository;
    this.settings = settings;
  }

  public void setHostMode(String host, int mode) {
    // The host is normalized so the index and the store use the same key for equivalent inputs.
    host = UrlNormalizer.normalize(host);

    // The store is written only when the index accepts the change.
    if (rules != null && rules.add(host, mode)) {
      EditableGalvoBex configuration = repository.getResult(host);
      configuration.setJavascriptEnabled(true);
      configuration.setGeoLevel(mode);
      repository.put(host, configuration);
      rulesLive.setValue(rules);
    }
  }

  public void removeHost(String host) {
    host = UrlNormalizer.normalize(host);

    if (rules != null && rules.remove(host)) {
      rulesLive.setValue(rules);
      EditableGalvoBex configuration = repository.getResult(host);
      // Level 0 clears the host's rule; a record with nothing else set is then deleted.
      configuration.setGeoLevel(0);
      if (configuration.isBlank()) {
        repository.remove(host);
      } else {
        repository.put(host, configuration);
      }
    }
  }

  public void loadRules() {
    refreshMode();

    List blockedHosts = new ArrayList();
    List allowedHosts = new ArrayList();
    List strictHosts = new ArrayList();

    for (String host : ((List<String>) repository.keys())) {
      GalvoBex configuration = repository.get(host);
      // The null check here lets the mode be read before the skip below; a missing record counts
      // as mode 0.
      int mode = configuration == null ? 0 : configuration.getGeoLevel();

      // Hosts with no record, with the JavaScript flag off, or with mode 0 are left out of the
      // index.
      if (configuration == null || !configuration.isJavascriptEnabled()) {
        continue;
      }

      if (mode == 0) {
        continue;
      }

      if (mode == 3) {
        strictHosts.add(host);
      } else if (mode == 2) {
        allowedHosts.add(host);
      } else {
        blockedHosts.add(host);
      }
    }

    rules = new UrlIndex();
    rules.addAll(blockedHosts, 1);
    rules.addAll(allowedHosts, 2);
    rules.addAll(strictHosts, 3);
    rulesLive.setValue(rules);
  }

  public void setMode(int mode) {
    WebSettingsFlags flags = settings.getSettings();
    // Only mode 3 sets the flag; 2 or any other value clears it.
    flags.setLocationAccess(mode == 3);
    settings.saveSettings(flags);
    refreshMode();
  }

  public int getMode() {
    if (modeLive.getValue() != null) {
      return (Integer) modeLive.getValue();
    }

    // On first use, modeLive is filled from the saved flag.
    refreshMode();
    return (Integer) modeLive.getValue();
  }

  public int getHostMode(String host) {
    // A null host gets the global mode; otherwise the host's group in the index is returned, with
    // the global mode as the fallback.
    return host == null ? getMode() : rules.findGroup(host, getMode());
  }

  public final void refreshMode() {
    int mode = settings.getSettings().isLocationAccess() ? 3 : 2;
    modeLive.setValue(mode);
  }

  public UrlIndex getRules() {
    return rules;
  }

  public MutableLiveData getRulesLive() {
    return rulesLive;
  }

  public LiveData getModeLive() {
    return modeLive;
  }
}
