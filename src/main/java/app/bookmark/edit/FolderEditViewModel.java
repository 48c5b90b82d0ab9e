/*
 * Drives the folder edit screen. loadFolderPair resolves the folder being edited and its parent on
 * the io scheduler, publishes both, and then rebuilds the folder tree using the parent's id. The
 * parent can be replaced through loadParentFolder or setParentFolder, and both rebuild the tree.
 * saveFolder writes the title and, for an existing folder, the new parent after checking that the
 * move would not put the folder under itself. It then calls setBookmarksChanged(true) and
 * publishes the folder through saveEvent. All repository work runs off the main thread and is
 * disposed with the ViewModel.
 */
package app.bookmark.edit;

import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import autodispose2.MaybeSubscribeProxy;
import autodispose2.SingleSubscribeProxy;
import app.ui2.SingleEventLiveData;
import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkRepository;
import com.valmeno.support.utils.StringUtils;
import unnamed.Pair2;
import logging.Logger;
import mark.via.common.rx.AutoDisposeViewModel;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import app.lifecycle.LifecycleProvider;
import app.storage.DarkModeFlags;

import java.util.List;
import java.util.UUID;

public class FolderEditViewModel extends AutoDisposeViewModel {
    public final BookmarkRepository bookmarkRepository;
    /**
     * The folder being edited; saveFolder modifies this object in place.
     */
    public final androidx.lifecycle.MutableLiveData<BookmarkFolder> editingFolderLive = new androidx.lifecycle.MutableLiveData<>();
    /**
     * The chosen destination folder. Its id is passed to FolderTree and becomes the parent on
     * save.
     */
    public final androidx.lifecycle.MutableLiveData<BookmarkFolder> parentFolderLive = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<List<FolderItem>> folderItemsLive = new androidx.lifecycle.MutableLiveData<>();
    public final SingleEventLiveData<BookmarkFolder> saveEvent = new SingleEventLiveData<>();
    /**
     * Elapsed-realtime milliseconds of the last accepted saveFolder call; calls less than 300 ms
     * after it are dropped.
     */
    public long lastSaveTime;
    /**
     * Set on the io thread when loadFolderPair finds no stored folder, and cleared after a
     * successful save.
     */
    public boolean newFolder = false;    // folder edited is new one

    public FolderEditViewModel(BookmarkRepository bookmarkRepository) {
        this.bookmarkRepository = bookmarkRepository;
    }

    public LiveData<BookmarkFolder> getEditingFolder() {
        return editingFolderLive;
    }

    public LiveData<List<FolderItem>> getFolderItems() {
        return folderItemsLive;
    }

    public LiveData<BookmarkFolder> getParentFolder() {
        return parentFolderLive;
    }

    public LiveData<BookmarkFolder> getSaveEvent() {
        return saveEvent;
    }

    public boolean isNewFolder() {
        return newFolder;
    }

    /**
     * Throws until loadFolderPair has delivered; saveFolder reads it in its callable and again
     * when publishing saveEvent.
     */
    public BookmarkFolder requireEditingFolder() {
        BookmarkFolder bookmarkFolder = editingFolderLive.getValue();
        if (bookmarkFolder == null) {
            throw new NullPointerException("Editing folder cannot be null");
        }

        return bookmarkFolder;
    }

    /**
     * Throws until loadFolderPair or setParentFolder has published a parent; loadFolderItems and
     * saveFolder both depend on it.
     */
    public BookmarkFolder requireParentFolder() {
        BookmarkFolder parentFolder = parentFolderLive.getValue();
        if (parentFolder == null) {
            throw new NullPointerException("Parent folder cannot be null");
        }

        return parentFolder;
    }

    /**
     * Rebuilds the tree from every stored folder, passing the parent's id, and publishes it on the
     * main thread. Without a parent, requireParentFolder throws inside the callable and the error
     * is only logged.
     */
    public void loadFolderItems() {
        ((SingleSubscribeProxy) Single.fromCallable(() -> FolderTree.buildFolderTree(bookmarkRepository.getAllFolders(),
                requireParentFolder().getId()))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(folderItems -> folderItemsLive.setValue((List<FolderItem>) folderItems),
                        throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * A null parentId keeps the edited folder's current parent. An empty string selects the root
     * directly and skips the lookup. A parent that is not found also falls back to
     * BookmarkFolder.empty().
     */
    public void loadFolderPair(String folderId, String parentId) {
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    String parentFolderId = parentId;
                    BookmarkFolder editingFolder = bookmarkRepository.getFolder(folderId);
                    // An unknown folderId starts a new folder with an empty title and no id, which
                    // saveFolder treats as a create.
                    if (editingFolder == null) {
                        newFolder = true;
                        editingFolder = new BookmarkFolder();
                        editingFolder.setTitle("");
                    }

                    if (parentFolderId == null) {
                        parentFolderId = editingFolder.getParentFolderId();
                    }

                    BookmarkFolder parentFolder = null;
                    if (!"".equals(parentFolderId)) {
                        parentFolder = bookmarkRepository.getFolder(parentFolderId);
                    }

                    if (parentFolder == null) {
                        parentFolder = BookmarkFolder.empty();
                    }

                    return new Pair2(editingFolder, parentFolder);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(result -> {
                    Pair2 pair = (Pair2) result;
                    editingFolderLive.setValue((BookmarkFolder) pair.first);
                    // The parent is published before loadFolderItems, which reads it through
                    // requireParentFolder.
                    parentFolderLive.setValue((BookmarkFolder) pair.second);
                    loadFolderItems();
                }, throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * An unknown id yields an empty Maybe, so setParentFolder is not called and the old parent
     * stays.
     */
    public void loadParentFolder(String folderId) {
        ((MaybeSubscribeProxy) Maybe.fromCallable(() -> bookmarkRepository.getFolder(folderId))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(bookmarkFolder -> setParentFolder((BookmarkFolder) bookmarkFolder),
                        throwable -> Logger.error((Throwable) throwable));
    }

    /**
     * Uses setValue, so it must run on the main thread; it also rebuilds the tree around the new
     * parent.
     */
    public void setParentFolder(BookmarkFolder bookmarkFolder) {
        parentFolderLive.setValue(bookmarkFolder);
        loadFolderItems();
    }

    public void saveFolder(String title) {
        // Debounce example: after a save accepted at 1000 ms, a call at 1250 ms is dropped and one
        // at 1300 ms passes.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastSaveTime < 300) {
            return; // ignore
        }

        lastSaveTime = currentTime;

        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    BookmarkFolder folder = requireEditingFolder();
                    folder.setTitle(title);

                    // Timestamps are kept in whole seconds.
                    long timestamp = System.currentTimeMillis() / 1000;
                    folder.setUpdatedAt(timestamp);

                    // New folders take the chosen parent, a random UUID and a creation time. If
                    // insertFolder fails, the id goes back to null so the next save tries a fresh
                    // insert.
                    if (StringUtils.isEmpty(folder.getId())) {
                        // newly create folder
                        folder.setParentFolderId(requireParentFolder().getId());
                        folder.setId(UUID.randomUUID().toString());
                        folder.setCreatedAt(timestamp);
                        if (!bookmarkRepository.insertFolder(folder)) {
                            folder.setId(null);
                            return false;
                        }

                        return true;
                    }

                    // make a correctness check to ensure there is no dead loop
                    BookmarkFolder parent = requireParentFolder();
                    // If the chosen parent is the folder itself, the parent is left unchanged and
                    // only the title and update time are saved.
                    if (!parent.getId().equals(folder.getId())) {
                        // Walks up from the chosen parent through parent ids until a lookup
                        // returns null. Example: with A > B > C, editing A and choosing C yields B
                        // and then A. A is found, so the update is saved without reparenting.
                        while (true) {
                            parent = bookmarkRepository.getFolder(parent.getParentFolderId());
                            if (parent == null) {
                                break;
                            }

                            if (folder.getId().equals(parent.getId())) {
                                // A cycle was found: the folder keeps its old parent id, but the
                                // title still saves.
                                return bookmarkRepository.updateFolder(folder.getId(), folder);
                            }
                        }

                        // no cycle found, apply the new parent
                        folder.setParentFolderId(requireParentFolder().getId());
                    }

                    // Reached after a cycle-free reparent, or when the folder was its own chosen
                    // parent.
                    return bookmarkRepository.updateFolder(folder.getId(), folder);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this)))
                .subscribe(result -> {
                    // On failure nothing is published and newFolder keeps its value.
                    if (!((Boolean) result)) {
                        return;
                    }

                    newFolder = false;
                    DarkModeFlags.getInstance().setBookmarksChanged(true);
                    // The same edited object is published, now holding its id when it was just
                    // created.
                    saveEvent.setValue(requireEditingFolder());
                });
    }
}
