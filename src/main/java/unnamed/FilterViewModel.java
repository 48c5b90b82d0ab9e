/*
 * A ViewModel that sorts stored per-site entries into mode groups and publishes the result through
 * resultLiveData. It also tracks a global mode through stateLiveData. reload must run before
 * getModeFor, because state starts null. updateMode and removeItem change the in-memory groups
 * first and write to the repository only when that change succeeds.
 */
package unnamed;

import app.storage.WebViewSettings;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import app.storage.WebSettingsFlags;

public class FilterViewModel extends AutoDisposeViewModel {

  public final DataRepository repository;
  public final WebViewSettings preferences;

  public TagGroups state = null;
  public final SettableLiveData stateLiveData = new SettableLiveData();
  public final SettableLiveData resultLiveData = new SettableLiveData();

  public FilterViewModel(
      DataRepository repository,
      WebViewSettings preferences
  ) {
    this.repository = repository;
    this.preferences = preferences;
  }

  public TagGroups getState() {
    return state;
  }

  public SettableLiveData getResultLiveData() {
    return resultLiveData;
  }

  /**
   * Refreshes the global mode, then scans every key. Null, disabled and mode-0 entries are
   * skipped. Mode 3 goes to group 3, mode 2 to group 2, and any other mode to group 1.
   */
  public void reload() {
    refreshState();
    List<String> list2 = new ArrayList<>();
    List<String> list3 = new ArrayList<>();
    List<String> list4 = new ArrayList<>();
    for (String url : (List<String>) repository.getKeys()) {
      SiteItem item = repository.getItem(url);
      int mode = 0;
      if (item != null) {
        mode = item.getMode();
      }
      if (item == null || !item.isEnabled() || mode == 0) {
        continue;
      }
      if (mode == 3) {
        list4.add(url);
      } else if (mode == 2) {
        list3.add(url);
      } else {
        list2.add(url);
      }
    }
    state = new TagGroups();
    state.addTags(list2, 1);
    state.addTags(list3, 2);
    state.addTags(list4, 3);
    resultLiveData.setCurrent(state);
  }

  /**
   * Fills stateLiveData on first use, so the cast never sees null after refreshState.
   */
  public int getMode() {
    if (stateLiveData.getCurrent() != null) {
      return (int) stateLiveData.getCurrent();
    }
    refreshState();
    return (int) stateLiveData.getCurrent();
  }

  /**
   * Stores true in the overlay flag only for mode 3. refreshState then derives the published
   * mode from the overlay flag.
   */
  public void setMode(int mode) {
    WebSettingsFlags layoutFlags = preferences.getLayoutFlags();
    layoutFlags.setOverlay(mode == 3);
    preferences.setLayoutFlags(layoutFlags);
    refreshState();
  }

  public int getModeFor(String url) {
    if (url == null) {
      return getMode();
    }
    // Returns the group recorded for the URL and falls back to the global mode.
    return state.findGroup(url, getMode());
  }

  public void updateMode(String url, int mode) {
    String domain = UrlUtils.extractHost(url);
    // The URL is reduced to its host. The repository is written only when the in-memory group
    // assignment reports a change.
    if (state != null && state.assign(domain, mode)) {
      ForwardingFragment item = repository.getOrCreateEntry(domain);
      item.setEnabled(true);
      item.setMode(mode);
      repository.putEntry(domain, item);
      resultLiveData.setCurrent(state);
    }
  }

  public void removeItem(String url) {
    String host = UrlUtils.extractHost(url);
    if (state != null && state.removeTag(host)) {
      resultLiveData.setCurrent(state);
      ForwardingFragment item = repository.getOrCreateEntry(host);
      // Resets the entry's level. The entry is deleted when nothing else is left in it, and
      // otherwise saved back.
      item.setLevel(0);
      if (item.isEmpty()) {
        repository.removeEntry(host);
      } else {
        repository.putEntry(host, item);
      }
    }
  }

  public final void refreshState() {
    // The mode is 2 by default and 3 when the overlay layout flag is set.
    int lastMode = 2;
    if (preferences.getLayoutFlags().isOverlay()) {
      lastMode = 3;
    }
    stateLiveData.setCurrent(lastMode);
  }

  public LiveData getStateLiveData() {
    return stateLiveData;
  }
}
