/*
 * Holds the state of a bookmark edit screen in LiveData: the bookmark, its folder, the flattened
 * folder list and the save result. Repository work runs on the io scheduler, results arrive on the
 * main thread, and AutoDispose cancels pending work when the view model is cleared. loadBookmark
 * comes first: it fills the bookmark and folder and then triggers loadFolders. saveBookmark later
 * reads both values back.
 */
package unnamed;

import app.model.HistoryItem;
import logging.Logger;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import java.util.UUID;

import mark.via.common.rx.AutoDisposeViewModel;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import autodispose2.AutoDispose;
import autodispose2.SingleSubscribeProxy;
import autodispose2.MaybeSubscribeProxy;
import io.reactivex.rxjava3.core.Maybe;
import app.storage.DarkModeFlags;

public class BookmarkViewModel extends AutoDisposeViewModel {
    public final FileRepository bookmarkRepo;
    public final SettableLiveData bookmarkItemLiveData = new SettableLiveData();
    public final SettableLiveData folderLiveData = new SettableLiveData();
    public final SettableLiveData foldersLiveData = new SettableLiveData();
    public final EventLiveData resultLiveData = new EventLiveData();
    public final ItemRepository eventBus;

    /**
     * Set by loadBookmark when no stored bookmark was found, and cleared after a successful save.
     */
    public boolean creatingNew = false;
    /**
     * Set by callers through setSaving. A successful save resets it to false; a failed one leaves
     * it as it was.
     */
    public boolean saving = false;

    /**
     * elapsedRealtime of the last accepted save call, used to drop repeated taps.
     */
    public long lastClickTime;

    public BookmarkViewModel(ItemRepository eventBus, FileRepository scriptRepository) {
        this.eventBus = eventBus;
        this.bookmarkRepo = scriptRepository;
    }

    public BookmarkItem getBookmark() {
        BookmarkItem bookmarkItem = (BookmarkItem) bookmarkItemLiveData.getValue();
        if (bookmarkItem != null) {
            return bookmarkItem;
        }
        // Callers need a non-null result, so an unset bookmark is reported through
        // NullChecks.throwNullPointer instead of being returned.
        NullChecks.throwNullPointer("Bookmark item cannot be null");
        return null;
    }

    public BookmarkEditEvent getFolder() {
        BookmarkEditEvent folder = (BookmarkEditEvent) folderLiveData.getValue();
        if (folder != null) {
            return folder;
        }
        NullChecks.throwNullPointer("Bookmark folder cannot be null");
        return null;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public void setFolder(BookmarkEditEvent bookmarkFolder) {
        folderLiveData.setValue(bookmarkFolder);
        // The folder list is built around the current folder, so it is rebuilt whenever the folder
        // changes.
        loadFolders();
    }

    public LiveData getFolderLiveData() {
        return folderLiveData;
    }

    public LiveData getFoldersLiveData() {
        return foldersLiveData;
    }

    public LiveData getBookmarkLiveData() {
        return bookmarkItemLiveData;
    }

    public LiveData getResultLiveData() {
        return resultLiveData;
    }

    public boolean isCreatingNew() {
        return creatingNew;
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Reads getFolder on the io thread, so the folder must be set first. An unset folder or a
     * repository failure goes to the logging error handler, and the flattened list is published on
     * the main thread.
     */
    public void loadFolders() {
        ((SingleSubscribeProxy) Single.fromCallable(() -> FolderTree.flatten(bookmarkRepo.getAllFolders(), getFolder().getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(BookmarkViewModel.this)))
                .subscribe(folders -> foldersLiveData.setValue(folders),
                        throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * Looks the bookmark up by id, and by url only when id is empty. The folder comes from the
     * bookmark's own folder id, then from the folderId argument, then the root folder. Example: an
     * empty id, a url with no stored bookmark and an empty folderId give a new bookmark with that
     * url and title, the root folder, and creatingNew set to true.
     */
    public void loadBookmark(String id, String title, String url, String folderId) {
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    BookmarkItem bookmark = null;
                    if (!StringUtils.isEmpty(id)) {
                        bookmark = bookmarkRepo.getBookmark(id);
                    } else if (!StringUtils.isEmpty(url)) {
                        bookmark = bookmarkRepo.getBookmarkByUrl(url);
                    }
                    BookmarkEditEvent bookmarkFolder = null;
                    if (bookmark != null && !StringUtils.isEmpty(bookmark.getFolderId())) {
                        bookmarkFolder = bookmarkRepo.getFolder(bookmark.getFolderId());
                    }
                    if (bookmarkFolder == null && !StringUtils.isEmpty(folderId)) {
                        bookmarkFolder = bookmarkRepo.getFolder(folderId);
                    }
                    if (bookmarkFolder == null) {
                        bookmarkFolder = BookmarkEditEvent.root();
                    }
                    if (bookmark == null) {
                        creatingNew = true;
                        bookmark = new BookmarkItem();
                        // A null id marks the bookmark as never stored; saveBookmark assigns an id
                        // on its first insert.
                        bookmark.setId(null);
                        bookmark.setUrl(url != null ? url : "https://");
                        bookmark.setTitle(title);
                    }
                    return new BookmarkSnapshot(bookmark, bookmarkFolder);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(BookmarkViewModel.this)))
                .subscribe(snapshot -> {
                    BookmarkSnapshot bookmarkSnapshot = (BookmarkSnapshot) snapshot;
                    BookmarkViewModel.this.bookmarkItemLiveData.setValue((BookmarkItem) bookmarkSnapshot.first);
                    BookmarkViewModel.this.folderLiveData.setValue((BookmarkEditEvent) bookmarkSnapshot.second);
                    // loadFolders reads the folder set just above, so it must run after
                    // folderLiveData is updated.
                    BookmarkViewModel.this.loadFolders();
                }, throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * Maybe.fromCallable completes empty when getFolder returns null, so an unknown id leaves the
     * current folder unchanged.
     */
    public void fetchFolder(String folderId) {
        ((MaybeSubscribeProxy) Maybe.fromCallable(() -> bookmarkRepo.getFolder(folderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(BookmarkViewModel.this)))
                .subscribe(folder -> setFolder((BookmarkEditEvent) folder),
                        throwable -> Logger.error((Throwable) throwable));
    }

    public void saveBookmark(final String url, final String title, final boolean createHistory) {
        // Ignore repeated taps within 300 ms
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 300L) {
            return;
        }
        // Only accepted calls update the timestamp. With a last accepted call at 1000 ms, a call
        // at 1250 ms is dropped and one at 1300 ms goes ahead.
        this.lastClickTime = SystemClock.elapsedRealtime();

        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    // getBookmark and getFolder run on the io thread here, so loadBookmark must
                    // have set both before a save.
                    BookmarkItem itemBookmark = getBookmark();
                    itemBookmark.setTitle(title);
                    itemBookmark.setUrl(url);
                    itemBookmark.setFolderId(getFolder().getId());
                    // Timestamps are stored in whole seconds; for example, 5250 ms becomes 5.
                    long currentTimeMillis = System.currentTimeMillis() / 1000;
                    itemBookmark.setUpdatedAt(currentTimeMillis);
                    if (createHistory) {
                        eventBus.insert(new HistoryItem(url, title));
                        DarkModeFlags.getInstance().setDirty(true);
                    }
                    // An empty id means the bookmark was never stored, so it gets a creation time
                    // and a fresh random UUID before the insert.
                    if (StringUtils.isEmpty(itemBookmark.getId())) {
                        itemBookmark.setCreatedAt(currentTimeMillis);
                        itemBookmark.setId(UUID.randomUUID().toString());
                        if (bookmarkRepo.insertBookmark(itemBookmark)) {
                            return true;
                        }
                        // After a failed insert the id is cleared again, so the next save still
                        // takes the insert path rather than updating a row that was never written.
                        itemBookmark.setId(null);
                        return false;
                    }
                    return bookmarkRepo.updateBookmark(itemBookmark.getId(), itemBookmark);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(BookmarkViewModel.this)))
                .subscribe(result -> {
                    // A false result changes nothing: saving and creatingNew keep their values and
                    // no result is published.
                    if ((Boolean) result) {
                        saving = false;
                        creatingNew = false;
                        resultLiveData.setValue(getBookmark());
                    }
                }, throwable -> Logger.error((Throwable) throwable));
    }

}
