/*
 * Holds the state of the bookmark edit screen. loadBookmark resolves the bookmark and its folder
 * off the main thread, publishes both through LiveData and then calls loadFolderItems, which needs
 * folderLive to be set first. The folder can be changed later through loadFolderById or setFolder,
 * and each of these rebuilds the folder list. saveBookmark writes the edited title, URL and folder
 * back to the repository; on success it clears the new and saving flags and publishes the bookmark
 * through saveEvent. Every load and save runs its repository work on the io scheduler, delivers on
 * the main thread and is disposed with this ViewModel through autoDispose.
 */
package app.bookmark.edit;

import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;
import app.ui2.SingleEventLiveData;
import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import com.valmeno.support.utils.StringUtils;
import unnamed.Pair2;
import logging.Logger;
import mark.via.common.rx.AutoDisposeViewModel;
import app.model.HistoryItem;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import app.lifecycle.LifecycleProvider;
import app.storage.DarkModeFlags;
import app.store.DataStore;

import java.util.List;
import java.util.UUID;

public class BookmarkEditViewModel extends AutoDisposeViewModel {
    /**
     * Used only by saveBookmark, which passes a HistoryItem to indexOfEntry when history saving is
     * requested.
     */
    public final DataStore bookmarkRepository;
    /**
     * Source for the bookmark and folder lookups in loadBookmark, for the folder list passed to
     * FolderTree, and for the insert or update done in saveBookmark.
     */
    public final BookmarkRepository folderRepository;
    public final androidx.lifecycle.MutableLiveData<BookmarkItem> bookmarkLive = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<BookmarkFolder> folderLive = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<List<FolderItem>> folderItemsLive = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Set only after a successful save, with the bookmark object that was just written.
     */
    public final SingleEventLiveData<BookmarkItem> saveEvent = new SingleEventLiveData<>();
    /**
     * Elapsed-realtime milliseconds of the last accepted save call; saveBookmark compares against
     * it to drop calls less than 300 ms apart.
     */
    public long lastSaveTime;
    /**
     * Set on the io thread by loadBookmark when no stored bookmark matched, and cleared after a
     * successful save.
     */
    public boolean newBookmark = false;    // bookmark edited is new one
    /**
     * Written through setSaving and reset to false after a successful save; within this class only
     * isSaving reads it.
     */
    public boolean saving = false;

    public BookmarkEditViewModel(DataStore bookmarkRepository, BookmarkRepository folderRepository) {
        this.bookmarkRepository = bookmarkRepository;
        this.folderRepository = folderRepository;
    }

    public LiveData<BookmarkFolder> getFolderLive() {
        return folderLive;
    }

    public LiveData<List<FolderItem>> getFolderItems() {
        return folderItemsLive;
    }

    public LiveData<BookmarkItem> getBookmarkLive() {
        return bookmarkLive;
    }

    public LiveData<BookmarkItem> getSaveEvent() {
        return saveEvent;
    }

    public boolean isNewBookmark() {
        return newBookmark;
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Throws until loadBookmark or setFolder has published a folder. loadFolderItems and
     * saveBookmark call it from inside their callables, so those must only run after a folder
     * exists.
     */
    public BookmarkFolder requireFolder() {
        BookmarkFolder folder = folderLive.getValue();
        if (folder == null) {
            throw new NullPointerException("Bookmark folder cannot be null");
        }

        return folder;
    }

    /**
     * Throws until loadBookmark has delivered its result. saveBookmark depends on it twice: once
     * in the callable and again when publishing saveEvent.
     */
    public BookmarkItem requireBookmark() {
        BookmarkItem bookmarkItem = bookmarkLive.getValue();
        if (bookmarkItem == null) {
            throw new NullPointerException("Bookmark item cannot be null");
        }

        return bookmarkItem;
    }

    /**
     * Rebuilds the tree from every stored folder, passing the current folder's id to FolderTree,
     * and publishes the result on the main thread. If no folder is set yet, requireFolder throws
     * inside the callable and the error is only logged.
     */
    public void loadFolderItems() {
        ((SingleSubscribeProxy) Single.fromCallable(() -> FolderTree.buildFolderTree(folderRepository.getAllFolders(),
                requireFolder().getId()))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(folderItems -> folderItemsLive.setValue((List<FolderItem>) folderItems),
                        throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * Lookup order: a non-empty id is looked up on its own, and the URL is tried only when the id
     * is empty. The folder is the bookmark's own folder, else the folder argument, else
     * BookmarkFolder.empty(). Example: an empty id, an unknown URL and an existing folder "f1"
     * give a new unsaved item in f1.
     */
    public void loadBookmark(String id, String title, String url, String folder) {
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            // check if bookmark already exists?
            BookmarkItem bookmarkItem = null;
            if (!StringUtils.isEmpty(id)) {
                bookmarkItem = folderRepository.findItem(id);
            } else {
                if (!StringUtils.isEmpty(url)) {
                    bookmarkItem = folderRepository.getItem(url);
                }
            }

            BookmarkFolder bookmarkFolder = null;
            if (bookmarkItem != null && !StringUtils.isEmpty(bookmarkItem.getFolderId())) {
                bookmarkFolder = folderRepository.getFolder(bookmarkItem.getFolderId());
            }

            // Also reached when the stored bookmark's folder no longer exists, so the caller's
            // folder becomes the fallback.
            if (bookmarkFolder == null && !StringUtils.isEmpty(folder)) {
                bookmarkFolder = folderRepository.getFolder(folder);
            }

            if (bookmarkFolder == null) {
                bookmarkFolder = BookmarkFolder.empty();
            }

            if (bookmarkItem == null) {
                newBookmark = true;
                bookmarkItem = new BookmarkItem();
                bookmarkItem.setId(null);
                bookmarkItem.setUrl(url == null ? "https://" : url);
                bookmarkItem.setTitle(title);
            }

            return new Pair2(bookmarkItem, bookmarkFolder);
        })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(result -> {
                    Pair2 pair = (Pair2) result;
                    // The folder is set before loadFolderItems runs, so requireFolder finds it.
                    bookmarkLive.setValue((BookmarkItem) pair.first);
                    folderLive.setValue((BookmarkFolder) pair.second);
                    loadFolderItems();
                }, throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * Maybe.fromCallable completes without a value when getFolder returns null, so an unknown id
     * leaves the current folder unchanged.
     */
    public void loadFolderById(String id) {
        ((MaybeSubscribeProxy) Maybe.fromCallable(() -> folderRepository.getFolder(id))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(bookmarkFolder -> setFolder((BookmarkFolder) bookmarkFolder),
                        throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * Uses setValue, so it must be called on the main thread. It also rebuilds the folder tree so
     * the tree reflects the new folder id.
     */
    public void setFolder(BookmarkFolder bookmarkFolder) {
        folderLive.setValue(bookmarkFolder);
        loadFolderItems();
    }

    public void saveBookmark(String url, String title, boolean saveHistory) {
        // Debounce example: after a save accepted at 1000 ms, a call at 1200 ms is dropped (200 <
        // 300) and one at 1400 ms passes. Only accepted calls move lastSaveTime.
        long current = SystemClock.elapsedRealtime();
        if (current - lastSaveTime < 300) {
            return; // ignore
        }

        lastSaveTime = current;

        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    // Title, URL and folder id are written onto the object held by bookmarkLive
                    // itself; observers are not notified of this.
                    BookmarkItem bookmarkItem = requireBookmark();
                    bookmarkItem.setTitle(title);
                    bookmarkItem.setUrl(url);
                    bookmarkItem.setFolderId(requireFolder().getId());

                    // Timestamps are stored in whole seconds; for example 12,345 ms gives 12.
                    long now = System.currentTimeMillis() / 1000;
                    bookmarkItem.setUpdatedAt(now);

                    // When requested, the URL and title are also passed as a HistoryItem, and
                    // setHistoryChanged(true) is called on DarkModeFlags.
                    if (saveHistory) {
                        bookmarkRepository.indexOfEntry(new HistoryItem(url, title));
                        DarkModeFlags.getInstance().setHistoryChanged(true);
                    }

                    // An empty id marks a bookmark that was never stored. It gets a creation time
                    // and a random UUID before updateItem. On failure the id goes back to null, so
                    // a retry creates it again with a fresh UUID.
                    if (StringUtils.isEmpty(bookmarkItem.getId())) {
                        // newly create
                        bookmarkItem.setCreatedAt(now);
                        bookmarkItem.setId(UUID.randomUUID().toString());
                        if (!folderRepository.updateItem(bookmarkItem)) {
                            bookmarkItem.setId(null);
                            return false;
                        }

                        return true;
                    }
                    // Stored bookmarks keep their id and go through moveItemToFolder, together
                    // with the folder id set above.
                    return folderRepository.moveItemToFolder(bookmarkItem.getId(), bookmarkItem);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(result -> {
                    // A false result leaves both flags and saveEvent untouched.
                    if (!((Boolean) result)) {
                        return;
                    }

                    this.saving = false;
                    this.newBookmark = false;
                    // saveEvent carries the same object that was written, now holding its id.
                    saveEvent.setValue(requireBookmark());
                    DarkModeFlags.getInstance().setBookmarksChanged(true);
                });
    }

    /**
     * Set from outside; inside this class it is only reset, to false, after a successful save.
     */
    public void setSaving(boolean saving) {
        this.saving = saving;
    }
}
