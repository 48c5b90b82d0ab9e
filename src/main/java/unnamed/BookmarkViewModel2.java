/*
 * Keeps a snapshot of store tags split into two lists and exposes it and a global on/off flag
 * through LiveData. Option changes are written back to the store and settings. refresh must run
 * first, since applyOption and removeItem return early while the snapshot is null. Each change
 * republishes the same snapshot object, so observers rebuild from its current contents.
 */
package unnamed;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;
import app.storage.DarkModeFlags;

public class BookmarkViewModel2 extends AutoDisposeViewModel {

    public final DataRepository store;
    public final LayoutSettings prefs;
    public final SettableLiveData enabledLiveData = new SettableLiveData();
    public final SettableLiveData snapshotLiveData = new SettableLiveData(null);
    public BookmarkSnapshot snapshot = null;

    public BookmarkViewModel2(DataRepository store, LayoutSettings prefs) {
        this.store = store;
        this.prefs = prefs;
    }

    public void applyOption(String tag, boolean enabled) {
        // Ignored unless a snapshot exists and accepts the tag and value; otherwise the item is
        // marked drawn, given the checked value and saved, and the snapshot is republished.
        if (snapshot == null || !snapshot.canApply(tag, enabled)) {
            return;
        }
        BookmarkItem item = store.getOrCreate(tag);
        item.setDrawn(true);
        item.setChecked(enabled);
        store.put(tag, item);
        snapshotLiveData.setValue(snapshot);
    }

    public boolean isEnabled() {
        return prefs.getSettings().isTransparent();
    }

    public LiveData getEnabledLiveData() {
        return enabledLiveData;
    }

    public BookmarkSnapshot getSnapshot() {
        return snapshot;
    }

    public LiveData getSnapshotLiveData() {
        return snapshotLiveData;
    }

    public boolean isOptionEnabled(String tag) {
        // Before the first refresh, every tag falls back to the global flag.
        if (snapshot == null) {
            return isEnabled();
        }
        return snapshot.isEnabledFor(tag, isEnabled());
    }

    public void refresh() {
        enabledLiveData.setValue(isEnabled());
        List<String> drawn = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        List<String> tags = store.keys();
        for (String item:tags) {
            SiteItem business = store.find(item);
            // Tags whose item is missing, invalid or not visible go into neither list; pinned
            // items go to the second list.
            if (business == null || !business.isValid()) {
                continue;
            }
            if (!business.isVisible()) {
                continue;
            }
            if (business.isPinned(false)) {
                removed.add(item);
            } else {
                drawn.add(item);
            }
        }
        snapshot =  new BookmarkSnapshot(drawn, removed);
        snapshotLiveData.setValue(snapshot);
    }

    public void removeItem(String tag) {
        // The store is only touched when the snapshot actually removed the tag; observers are
        // notified before the item is cleared and then deleted or saved back.
        if (snapshot != null && snapshot.removeTag(tag)) {
            snapshotLiveData.setValue(snapshot);
        } else {
            return;
        }
        BookmarkItem item = store.getOrCreate(tag);
        item.clear();
        if (item.isDeleted()) {
            store.delete(tag);
        } else {
            store.put(tag, item);
        }
    }

    public void setEnabled(boolean enabled) {
        SiteSettingsState state = prefs.getSettings();
        state.setLongClickable(enabled);
        prefs.saveSettings(state);
        DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        enabledLiveData.setValue(enabled);
    }
}
