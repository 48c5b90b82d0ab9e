/*
 * Keeps a global on/off switch and a per-host list of allowed and denied hosts for one setting.
 * The switch is stored in the saved web settings, and the host rules are kept in each host's
 * record in the item store. loadRules publishes the switch and rebuilds the host partition from
 * the store. setHostEnabled and removeHost change that partition first and then the matching store
 * record, and each change is published through hostsLive. Host changes do nothing until loadRules
 * has run, because both methods first check that the partition exists.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.urlstore.UrlPartition;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.storage.DarkModeFlags;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class BooleanPermissionViewModel extends AutoDisposeViewModel {
  public final ItemStore repository;
  public final WebViewSettings settings;
  /**
   * Null until loadRules runs, and each host method checks it before acting.
   */
  public UrlPartition rules = null;
  public final MutableLiveData enabled = new MutableLiveData();
  public final MutableLiveData hostsLive = new MutableLiveData(null);

  public BooleanPermissionViewModel(ItemStore repository, WebViewSettings settings) {
    this.repository = repository;
    this.settings = settings;
  }

  public void setEnabled(boolean enabled) {
    WebSettingsFlags webSettings = settings.current();
    webSettings.setEnabled(enabled);
    settings.save(webSettings);
    DarkModeFlags.getInstance().setEnabled(true);
    this.enabled.setValue(enabled);
  }

  public void setHostEnabled(String host, boolean enabled) {
    // The store record is written only when addUrl reports a change to the partition.
    if (rules != null && rules.addUrl(host, enabled)) {
      EditableGalvoBex configuration = repository.getResult(host);
      configuration.setJavascriptEnabled(true);
      configuration.setLocation(enabled);
      repository.put(host, configuration);
      hostsLive.setValue(rules);
    }
  }

  public void removeHost(String host) {
    if (rules != null && rules.remove(host)) {
      hostsLive.setValue(rules);
      EditableGalvoBex configuration = repository.getResult(host);
      configuration.clearLocation();
      // A record with nothing left set is deleted rather than saved as an empty entry.
      if (configuration.isBlank()) {
        repository.remove(host);
      } else {
        repository.put(host, configuration);
      }
    }
  }

  public void loadRules() {
    enabled.setValue(settings.current().isEnabled());

    List enabledHosts = new ArrayList();
    List disabledHosts = new ArrayList();

    for (String host : ((List<String>) repository.keys())) {
      GalvoBex configuration = repository.get(host);
      // Hosts with no record, or whose JavaScript flag is off, are skipped, matching the flag that
      // setHostEnabled always sets.
      if (configuration == null || !configuration.isJavascriptEnabled()) {
        continue;
      }

      // The two calls differ only when the record's answer follows the default passed in, so hosts
      // without a fixed value of their own go into neither list.
      if (configuration.locationOr(true) != configuration.locationOr(false)) {
        continue;
      }

      if (configuration.locationOr(false)) {
        enabledHosts.add(host);
      } else {
        disabledHosts.add(host);
      }
    }

    rules = new UrlPartition(disabledHosts, enabledHosts);
    hostsLive.setValue(rules);
  }

  public LiveData getEnabled() {
    return enabled;
  }

  public UrlPartition getRules() {
    return rules;
  }

  public boolean isEnabled() {
    // An unset value counts as disabled.
    return enabled.getValue() != null && ((Boolean) enabled.getValue());
  }

  public boolean isHostEnabled(String host) {
    // Before the rules are loaded, every host follows the global switch.
    return rules == null ? isEnabled() : rules.removeUrl(host, isEnabled());
  }

  public LiveData getHostsLive() {
    return hostsLive;
  }
}
