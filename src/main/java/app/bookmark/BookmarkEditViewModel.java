/*
 * Holds the state of the bookmark edit dialog and runs its storage work: loading the item and
 * folder, saving, deleting, creating folders, searching, and building the picker's folder rows.
 * Each storage call runs in a Single on the I/O scheduler and applies its result on the main
 * thread, bound to this view model's lifetime through AutoDispose. Results reach the fragments
 * through LiveData: current item and folder, picker rows, pager page, and one-shot save, delete,
 * refresh and scroll events. loadItem has to post an item and folder before save, delete or
 * createFolder can succeed.
 */
package app.bookmark;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import autodispose2.SingleSubscribeProxy;

import app.ui2.SingleEventLiveData;

import app.ui6.BundleCache;

import com.valmeno.support.utils.StringUtils;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;

import app.bookmark.edit.FolderNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import logging.Logger;

import mark.via.common.rx.AutoDisposeViewModel;

import app.model.HistoryItem;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.SerialDisposable;

import app.storage.DarkModeFlags;

import app.store.DataStore;

import contract.Optional;

public class BookmarkEditViewModel extends AutoDisposeViewModel {
    public final androidx.lifecycle.MutableLiveData positionLiveData;
    public final DataStore repository;
    public final androidx.lifecycle.MutableLiveData itemLiveData;
    /**
     * List position given by the dialog's caller; it is stored here and echoed back by the pager
     * fragment in the save and delete results.
     */
    public int position;
    /**
     * Shared by delete and saveBookmark, so either action is ignored within 300 ms of the other as
     * well as of itself.
     */
    public long lastClickTime;
    public final androidx.lifecycle.MutableLiveData folderLiveData;
    public final androidx.lifecycle.MutableLiveData listLiveData;
    /**
     * Set once the folder tree has loaded; outside search, publishList posts nothing until then,
     * and createFolder clears it before forcing a reload.
     */
    public boolean foldersLoaded;
    public final BookmarkRepository bookmarkManager;
    public final FolderTree folderTree;
    public final SerialDisposable searchDisposable;
    public Disposable loadDisposable;
    public boolean searching;
    /**
     * Starts true and is set again whenever the picker should redraw; consumeRefresh clears it.
     */
    public boolean needsRefresh = true;
    /**
     * Flat search hits, shown instead of the tree while searching is true.
     */
    public List<BookmarkFolder> searchResults;
    public final SingleEventLiveData refreshEvent;
    public final SingleEventLiveData saveDoneEvent;
    public final SingleEventLiveData deleteDoneEvent;
    public final SingleEventLiveData scrollEvent;

    public BookmarkEditViewModel(DataStore repository, BookmarkRepository bookmarkManager) {
        this.positionLiveData = new androidx.lifecycle.MutableLiveData();
        this.itemLiveData = new androidx.lifecycle.MutableLiveData();
        this.folderLiveData = new androidx.lifecycle.MutableLiveData();
        this.listLiveData = new androidx.lifecycle.MutableLiveData();
        this.folderTree = new FolderTree();
        this.searchDisposable = new SerialDisposable();
        this.searchResults = Collections.emptyList();
        this.refreshEvent = new SingleEventLiveData();
        this.saveDoneEvent = new SingleEventLiveData();
        this.deleteDoneEvent = new SingleEventLiveData();
        this.scrollEvent = new SingleEventLiveData();
        this.repository = repository;
        this.bookmarkManager = bookmarkManager;
    }

    public void delete() {
        // Debounce: a tap at 1000 ms after one accepted at 800 ms is dropped (200 < 300), and only
        // accepted taps move the timestamp.
        if(SystemClock.elapsedRealtime() - this.lastClickTime < 300) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            BookmarkItem item = this.getCurrentItem();
            // The boolean from containsFolder for the current id decides whether the success
            // branch below runs.
            boolean deleted = this.bookmarkManager.containsFolder(item.getId());
            return Boolean.valueOf(deleted);
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))).subscribe(deleted -> {
            if((Boolean) deleted) {
                DarkModeFlags.getInstance().setBookmarksChanged(true);
                // Delete-done is sent before refresh, so the pager posts its result before the
                // refresh event dismisses it.
                this.deleteDoneEvent.sendNullEvent();
                this.refreshEvent.sendNullEvent();
            }
        }, throwable -> Logger.error((Throwable) throwable));
    }

    public void search(String query) {
        if(query == null) {
            query = "";
        }
        // True only when a search was active and the query has just been cleared, for example
        // going from "abc" to "".
        boolean searchCleared = this.searching && query.isEmpty();
        this.searching = !query.isEmpty();
        // Disposes any pending search so an earlier, slower query cannot overwrite newer state.
        this.searchDisposable.set(null);
        if(query.isEmpty()) {
            if(searchCleared) {
                this.needsRefresh = true;
            }
            if(this.foldersLoaded) {
                this.publishList();
                return;
            }
            this.reloadBookmarks();
            return;
        }
        // Old hits are cleared and published at once, so the list empties while the new query
        // runs.
        this.searchResults = Collections.emptyList();
        this.publishList();
        String keyword = query;
        // Kept in the serial disposable so the next search call, or leaving the picker page,
        // cancels it.
        this.searchDisposable.set(((SingleSubscribeProxy) Single.fromCallable(() -> this.bookmarkManager.searchItemsInFolder(keyword, "", 0))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))).subscribe(modelList -> {
            this.searchResults = (List) modelList;
            this.publishList();
        }, throwable -> Logger.error((Throwable) throwable)));
    }

    public LiveData getFolderLiveData() {
        return this.folderLiveData;
    }

    public LiveData<List<SearchItem>> getListLiveData() {
        return this.listLiveData;
    }

    public LiveData getItemLiveData() {
        return this.itemLiveData;
    }

    public LiveData getDeleteDoneEvent() {
        return this.deleteDoneEvent;
    }

    public LiveData getRefreshEvent() {
        return this.refreshEvent;
    }

    public LiveData getScrollEvent() {
        return this.scrollEvent;
    }

    public LiveData<Integer> getPositionLiveData() {
        return this.positionLiveData;
    }

    public int getPosition() {
        return this.position;
    }

    public LiveData getSaveDoneEvent() {
        return this.saveDoneEvent;
    }

    public boolean isSearching() {
        return this.searching;
    }

    public final void reloadBookmarks() {
        this.loadBookmarks(false);
    }

    public final void loadBookmarks(boolean force) {
        // A load still running is left alone unless force is set; with force it is cancelled and
        // restarted so the newer result wins.
        if(this.loadDisposable != null && !this.loadDisposable.isDisposed()) {
            if(!force) {
                return;
            }
            this.loadDisposable.dispose();
        }
        this.loadDisposable = ((SingleSubscribeProxy) Single.fromCallable(() -> {
            List folders = this.bookmarkManager.getAllFolders();
            return app.bookmark.edit.FolderTree.buildFolderTree(folders, "");
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))).subscribe(folders -> {
            this.foldersLoaded = true;
            this.folderTree.updateItems((List) folders);
            // Opens the parent chain of the current folder so it is reachable in the new tree.
            this.folderTree.expandAncestors(this.getCurrentFolderId());
            this.publishList();
        }, throwable -> Logger.error((Throwable) throwable));
    }

    public void loadItem(String itemId, String url, String title) {
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            BookmarkItem item;
            BookmarkFolder folder;
            // An id takes priority over a URL; with neither, the item is treated as new.
            if(itemId != null) {
                item = this.bookmarkManager.findItem(itemId);
            }
            else if(url != null) {
                item = this.bookmarkManager.getItem(url);
            }
            else {
                item = null;
            }
            if(item != null && !StringUtils.isEmpty(item.getFolderId())) {
                folder = this.bookmarkManager.getFolder(item.getFolderId());
            }
            else {
                folder = null;
            }
            // Fall back to the folder used by the last saved bookmark
            if(folder == null) {
                // saveBookmark writes this cache entry after storing a new bookmark; an entry with
                // no id, or an id with no matching folder, leaves folder null.
                Bundle bundle = BundleCache.getInstance().get("editbookmarkcache");
                if(bundle != null) {
                    String folderId = bundle.getString("id");
                    if(!StringUtils.isEmpty(folderId)) {
                        folder = this.bookmarkManager.getFolder(folderId);
                    }
                }
            }
            // With this fallback the folder value posted below is never null.
            if(folder == null) {
                folder = BookmarkFolder.empty();
            }
            if(item == null) {
                item = new BookmarkItem();
                item.setId(null);
                item.setUrl((url == null) ? "https://" : url);
                item.setTitle(title);
            }
            return new androidx.core.util.Pair(item, folder);
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))).subscribe(result -> {
            androidx.core.util.Pair pair = (androidx.core.util.Pair) result;
            // The item and folder are posted before publishList, so the rows are built against the
            // loaded folder.
            this.itemLiveData.setValue((BookmarkItem) pair.first);
            this.folderLiveData.setValue((BookmarkFolder) pair.second);
            this.folderTree.expandAncestors(this.getCurrentFolderId());
            this.needsRefresh = true;
            this.publishList();
        });
    }

    public final void publishList() {
        List filtered;
        // Search hits are shown flat and need no tree; outside search nothing is posted until the
        // tree is loaded.
        if(this.searching) {
            filtered = FolderTree.wrapItems(this.searchResults, this.getCurrentFolderId());
        }
        else {
            if(!this.foldersLoaded) {
                return;
            }
            filtered = this.folderTree.buildVisibleList(this.getCurrentFolderId());
        }

        this.listLiveData.setValue(filtered);
    }

    public BookmarkFolder getCurrentFolder() {
        // Throws instead of returning null; saveBookmark and createFolder depend on loadItem
        // having posted a folder.
        BookmarkFolder value = (BookmarkFolder)this.folderLiveData.getValue();
        if(value == null) {
            throw new NullPointerException("Bookmark folder cannot be null");
        }
        return value;
    }

    public BookmarkItem getCurrentItem() {
        BookmarkItem value = (BookmarkItem)this.itemLiveData.getValue();
        if(value == null) {
            throw new NullPointerException("Bookmark item cannot be null");
        }
        return value;
    }

    public void saveBookmark(String url, String name, boolean addHistory) {
        if(SystemClock.elapsedRealtime() - this.lastClickTime < 300) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            if(addHistory) {
                HistoryItem entry = new HistoryItem(url, name);
                this.repository.indexOfEntry(entry);
                DarkModeFlags.getInstance().setHistoryChanged(true);
            }
            // The item held by itemLiveData is edited in place on the I/O thread, so it carries
            // the new fields even when storing fails.
            BookmarkItem item = this.getCurrentItem();
            item.setTitle(name);
            item.setUrl(url);
            item.setFolderId(this.getCurrentFolder().getId());
            long now = System.currentTimeMillis();
            // Times are stored in whole seconds: 1234567 ms becomes 1234.
            item.setUpdatedAt(now / 1000);
            // A non-empty id means the bookmark already exists, so moveItemToFolder handles it
            // instead of an insert.
            if(!StringUtils.isEmpty(item.getId())) {
                boolean moved = this.bookmarkManager.moveItemToFolder(item.getId(), item);
                return Boolean.valueOf(moved);
            }
            item.setCreatedAt(now / 1000);
            // A new item gets a random UUID; if storing fails the id goes back to null so the item
            // still counts as new.
            item.setId(UUID.randomUUID().toString());
            boolean updated = this.bookmarkManager.updateItem(item);
            if(!updated) {
                item.setId(null);
                return Boolean.FALSE;
            }
            // Remembers the chosen folder so loadItem can offer it as the default for the next new
            // bookmark.
            BundleCache.builder().setKey("editbookmarkcache").setExpiry(180).addString("id", item.getFolderId()).save();
            return Boolean.TRUE;
        }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))).subscribe(saved -> {
            if((Boolean) saved) {
                DarkModeFlags.getInstance().setBookmarksChanged(true);
                this.saveDoneEvent.sendNullEvent();
                this.refreshEvent.sendNullEvent();
            }
        }, throwable -> Logger.error((Throwable) throwable));
    }

    public void selectFolder(String folderId) {
        // Only folders in the currently published rows can be chosen; a null id is matched as the
        // empty id, and an id not found changes nothing.
        List currentList = (List)this.listLiveData.getValue();
        if(currentList == null) {
            return;
        }
        if(folderId == null) {
            folderId = "";
        }

        Iterator iterator = currentList.iterator();
        FolderNode entry;
        do {
            if(!iterator.hasNext()) {
                return;
            }
            entry = (SearchItem) iterator.next();
        }
        while(!folderId.equals(entry.getFolder().getId()));

        this.folderLiveData.setValue(entry.getFolder());
        this.publishList();
        // After a folder is chosen, the pager goes back to the edit page.
        this.selectPosition(0);
    }

    public final String getCurrentFolderId() {
        BookmarkFolder value = (BookmarkFolder)this.folderLiveData.getValue();
        // Returns the empty string when no folder has been posted yet.
        if(value == null) {
            return "";
        }
        return value.getId();
    }

    public void selectPosition(int position) {
        int mode = 1;
        // Page 1 is the folder picker: entering it opens the current folder's ancestors and
        // redraws or loads the tree. Moving to any other page ends an active search and cancels
        // its pending query.
        if(position == mode) {
            this.folderTree.expandAncestors(this.getCurrentFolderId());
            this.needsRefresh = true;
            if(this.foldersLoaded) {
                this.publishList();
            }
            else {
                this.reloadBookmarks();
            }
        }
        else if(this.searching) {
            this.searching = false;
            this.searchDisposable.set(null);
        }

        this.positionLiveData.setValue(position);
    }

    public void scrollTo(int height) {
        this.scrollEvent.setValue(Integer.valueOf(height));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void expandFolder(String folderId) {
        // Ignored while searching, since flat search rows have no tree to toggle; the list is
        // posted again only when toggleFolder reports a change.
        if(!this.searching && this.folderTree.toggleFolder(folderId)) {
            this.publishList();
        }
    }

    public void requestRefresh() {
        this.refreshEvent.sendNullEvent();
    }

    public boolean consumeRefresh() {
        // Read-and-clear: the first call after needsRefresh is set returns true, and later calls
        // return false until it is set again.
        boolean result = this.needsRefresh;
        this.needsRefresh = false;
        return result;
    }

    public void createFolder(String folderTitle) {
        // Null or empty titles are ignored; the new folder goes under the current folder, and
        // getCurrentFolder throws here if none was posted.
        if(folderTitle != null && !folderTitle.isEmpty()) {
            BookmarkFolder newFolder = BookmarkFolder.createWithTitle(folderTitle);
            newFolder.setParentFolderId(this.getCurrentFolder().getId());
            ((SingleSubscribeProxy) Single.fromCallable(() -> {
                boolean inserted = this.bookmarkManager.insertFolder(newFolder);
                return inserted ? Optional.ofNullable(newFolder) : Optional.empty();
            }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))).subscribe(result -> {
                Optional resultFolder = (Optional) result;
                if(resultFolder.isPresent()) {
                    DarkModeFlags.getInstance().setBookmarksChanged(true);
                    this.folderLiveData.setValue((BookmarkFolder)resultFolder.get());
                    this.needsRefresh = true;
                    // Marking the tree unloaded keeps publishList quiet until the forced reload,
                    // which cancels any load in progress, brings a tree that includes the new
                    // folder; the new folder becomes current and the pager returns to the edit
                    // page.
                    this.foldersLoaded = false;
                    this.loadBookmarks(true);
                    this.selectPosition(0);
                }
            }, throwable -> Logger.error((Throwable) throwable));
        }
    }
}
