/*
 * Holds the per-site rules as a UrlIndex and the global mode, and publishes each through its own
 * LiveData. loadRules must run first: until it does, rules stays null and applyRule and removeRule
 * do nothing. Each rule change is written to the ItemStore entry for the normalized site and then
 * republished. The global mode lives in WebViewSettings flags. Publishing uses LiveData.setValue,
 * so these calls belong on the main thread.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.urlstore.UrlIndex;
import app.urlstore.UrlNormalizer;

import mark.via.common.rx.AutoDisposeViewModel;

import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;

import app.store2.ItemStore;

public class UrlRuleViewModel extends AutoDisposeViewModel {

  public final ItemStore repo;
  public final WebViewSettings settings;

  public UrlIndex rules = null;

  public final MutableLiveData count = new MutableLiveData();
  public final MutableLiveData rulesLiveData = new MutableLiveData();

  public UrlRuleViewModel(ItemStore repo,
      WebViewSettings settings) {

    this.repo = repo;
    this.settings = settings;
  }

  public void applyRule(String url, int mode) {
    url = UrlNormalizer.normalize(url);

    // The stored entry is updated only when the index accepts the pair: JavaScript is switched on
    // and the storage level is set to the mode, which matches the filter loadRules applies.
    if (rules != null && rules.add(url, mode)) {
      EditableGalvoBex rule = repo.getResult(url);
      rule.setJavascriptEnabled(true);
      rule.setStorageLevel(mode);

      repo.put(url, rule);
      rulesLiveData.setValue(rules);
    }
  }

  public int getMode() {
    // On first use the LiveData is still empty, so the mode is loaded from the settings flags.
    if (count.getValue() != null) {
      return (Integer) count.getValue();
    } else {
      refreshMode();
      return (Integer) count.getValue();
    }
  }

  public LiveData getModeLiveData() {
    return count;
  }

  public int getModeFor(String url) {
    if (url == null || rules == null) {
      return getMode();
    } else {
      return rules.findGroup(url, getMode());
    }
  }

  public UrlIndex getRules() {
    return rules;
  }

  public MutableLiveData getRulesLiveData() {
    return rulesLiveData;
  }

  public void loadRules() {
    refreshMode();

    List whitelist = new ArrayList();
    List blacklist = new ArrayList();
    List thirdpartyWhitelist = new ArrayList();

    List<String> hosts = repo.keys();
    for (String host : hosts) {

      GalvoBex item = repo.get(host);
      // An entry is kept only when it is present, JavaScript-enabled and has a non-zero level.
      // Level 3 goes to group 3 and level 2 to group 2. Any other non-zero level, such as 1 or 5,
      // goes to group 1.
      int thirdPartyLevel = item == null ? 0 : item.getStorageLevel();

      if (item != null && item.isJavascriptEnabled() && thirdPartyLevel != 0) {
        if (thirdPartyLevel == 3) {
          thirdpartyWhitelist.add(host);
        } else if (thirdPartyLevel == 2) {
          blacklist.add(host);
        } else {
          whitelist.add(host);
        }
      }
    }

    rules = new UrlIndex();

    this.rules.addAll(whitelist, 1);
    this.rules.addAll(blacklist, 2);
    this.rules.addAll(thirdpartyWhitelist, 3);

    rulesLiveData.setValue(rules);
  }

  public void removeRule(String url) {
    url = UrlNormalizer.normalize(url);

    if (rules != null && rules.remove(url)) {
      rulesLiveData.setValue(rules);

      EditableGalvoBex rule = repo.getResult(url);

      // Level 0 keeps the site out of the next loadRules. The entry is deleted when isBlank
      // reports true; otherwise it is saved with the level cleared.
      rule.setStorageLevel(0);
      if (rule.isBlank()) {
        repo.remove(url);
      } else {
        repo.put(url, rule);
      }
    }
  }

  public void setMode(int mode) {
    WebSettingsFlags flags = settings.getFlags();

    flags.setMode(mode);
    settings.saveFlags(flags);

    refreshMode();
  }

  public final void refreshMode() {
    WebSettingsFlags flags = settings.getFlags();
    count.setValue(flags.getMode());
  }
}
