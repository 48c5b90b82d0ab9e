/*
 * Holds the state for a list of per-site JavaScript rules: the global JavaScript flag from the
 * site settings and a UrlPartition built from stored site entries. loadRules fills both LiveData
 * values. After that, isSiteEnabled, resetSite and setSitePermission consult and change the
 * partition and write matching edits back to the item store. Until loadRules runs, siteRules is
 * null: isSiteEnabled falls back to the global flag, and the other two do nothing.
 */
package app.settings.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.galvobex.EditableGalvoBex;
import app.galvobex.GalvoBex;
import app.storage.DarkModeFlags;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;
import app.store2.ItemStore;
import app.urlstore.UrlPartition;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

public class SiteListViewModel2 extends AutoDisposeViewModel {
  public final ItemStore siteStore;
  public final WebViewSettings config;
  /**
   * Null until loadRules builds it, so callers of getSiteRules can receive null before then.
   */
  public UrlPartition siteRules = null;

  public final MutableLiveData enabledState = new MutableLiveData();
  /**
   * Starts as null, so observers see null before the first loadRules; enabledState holds no value
   * at all until setEnabled or loadRules runs.
   */
  public final MutableLiveData rulesState = new MutableLiveData(null);

  public SiteListViewModel2(ItemStore siteStore, WebViewSettings config) {
    this.siteStore = siteStore;
    this.config = config;
  }

  public LiveData getEnabledState() {
    return enabledState;
  }

  public UrlPartition getSiteRules() {
    return siteRules;
  }

  public LiveData getRulesState() {
    return rulesState;
  }

  /**
   * The flag set is written back before the dark mode flag is marked changed and the value is
   * published, so anything reacting to enabledState already finds the stored setting.
   */
  public void setEnabled(boolean enabled) {
    WebSettingsFlags flags = config.getSiteFlags();
    flags.setJavaScriptEnabled(enabled);
    config.setSiteFlags(flags);
    DarkModeFlags.getInstance().setSettingsChanged(true);
    enabledState.setValue(enabled);
  }

  public boolean isSiteEnabled(String data) {
    if (siteRules == null) {
      return isGlobalEnabled();
    }
    // With rules loaded, the global flag goes in as the second argument to removeUrl, whose result
    // is returned as is.
    return siteRules.removeUrl(data, isGlobalEnabled());
  }

  public boolean isGlobalEnabled() {
    return config.getSiteFlags().isJavaScriptEnabled();
  }

  public void loadRules() {
    enabledState.setValue(isGlobalEnabled());

    List pass = new ArrayList();
    List fail = new ArrayList();

    // Each stored entry lands in one of two lists. Entries that are missing, have JavaScript off,
    // or give different cookiesOr results for the fallbacks true and false are left out of both.
    for (String urlKey : (List<String>) siteStore.keys()) {
      GalvoBex face = siteStore.get(urlKey);
      if (face == null) {
        continue;
      }

      if (!face.isJavascriptEnabled()) {
        continue;
      }

      boolean hasCookieOverwrite = face.cookiesOr(true) != face.cookiesOr(false);
      if (hasCookieOverwrite) {
        continue;
      }

      // Example: an entry whose cookiesOr returns true for both fallbacks goes to pass; one
      // returning false for both goes to fail.
      boolean allowCookies = face.cookiesOr(false);
      if (allowCookies) {
        pass.add(urlKey);
      } else {
        fail.add(urlKey);
      }
    }

    // The fail list is passed first and the pass list second.
    siteRules = new UrlPartition(fail, pass);
    rulesState.setValue(siteRules);
  }

  /**
   * The store is touched only when the partition reports the url as removed. The entry's cookie
   * value is then cleared, and the entry is deleted outright if the editor reports itself blank,
   * otherwise saved back.
   */
  public void resetSite(String url) {
    if (siteRules != null && siteRules.remove(url)) {
      rulesState.setValue(siteRules);

      EditableGalvoBex editor = siteStore.getResult(url);
      editor.clearCookies();

      if (editor.isBlank()) {
        siteStore.remove(url);
      } else {
        siteStore.put(url, editor);
      }
    }
  }

  /**
   * Runs only when addUrl accepts the url. The entry is then saved with JavaScript on and its
   * cookie value set to isRestricted, which is the shape loadRules reads back into the partition.
   */
  public void setSitePermission(String url, boolean isRestricted) {
    if (siteRules != null && siteRules.addUrl(url, isRestricted)) {
      EditableGalvoBex editor = siteStore.getResult(url);
      editor.setJavascriptEnabled(true);
      editor.setCookies(isRestricted);
      siteStore.put(url, editor);

      rulesState.setValue(siteRules);
    }
  }
}
