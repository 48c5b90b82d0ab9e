/*
 * Backs a bookmark browser. It loads one folder's rows, or search results inside it, from
 * BookmarkRepository on the io scheduler, then publishes them sorted through LiveData on the main
 * thread, together with the folder-row count and an empty flag. Each load takes a new requestId
 * ticket and drops its result if a later load or bumpRequestId has happened, so only the newest
 * request reaches the UI. Delete, move, reorder, export and import work on rows picked by position
 * in the current list. They write in the background and then call reloadCurrent. Subscriptions end
 * with the view model through autoDispose.
 */
package app.bookmark2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.valmeno.support.utils.IoUtils;

import contract.Optional;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.lifecycle.LifecycleProvider;

import app.ui2.SingleEventLiveData;

import logging.Logger;

import mark.via.common.rx.AutoDisposeViewModel;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;

import unnamed.Pair2;

import app.util.BookmarkHtmlConverter;
import app.util.ObjectUtils;
import app.util.ThreadUtils;

@SuppressWarnings("WeakerAccess")
public class FileListViewModel extends AutoDisposeViewModel {
    public final BookmarkRepository repository;
    public final WebViewSettings settings;

    /**
     * Rows shown in the list. In folder view they are built as a '..' row (only for a folder with
     * a non-empty id), then folders, then bookmarks, and the whole list is then sorted with
     * sortMode. Positions passed to the selection and move methods index into this list.
     */
    public final MutableLiveData<List<BookmarkData>> items = new MutableLiveData<>();
    /**
     * Count of folder rows from the last accepted load, including the '..' row in folder view.
     * moveItem treats positions below it as folders and the rest as bookmarks.
     */
    public int folderCount;
    public final MutableLiveData<BookmarkFolder> currentFolder = new MutableLiveData<>();
    public final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    /**
     * Comparator used to sort every loaded list. It is created with mode 0 and switched to the
     * saved mode in the constructor.
     */
    public final BookmarkComparator sortMode = BookmarkComparator.forSortMode(0);
    /**
     * Receives the count returned by an import, delivered as a single event.
     */
    public final SingleEventLiveData<Integer> operationResult = new SingleEventLiveData<>();
    /**
     * Export outcome: null when the export reported 0, otherwise the success text or an empty
     * string.
     */
    public final SingleEventLiveData<String> message = new SingleEventLiveData<>();
    /**
     * Ticket counter. Each load increments it, and a load's result is kept only if the value still
     * equals the captured ticket when the result arrives on the main thread.
     */
    public long requestId;
    /**
     * Trimmed query of the current search, or null in folder view. reloadCurrent repeats the
     * search while it is non-empty.
     */
    public String searchQuery = null;

    public FileListViewModel(BookmarkRepository repository, WebViewSettings settings) {
        this.repository = repository;
        this.settings = settings;
        // Applies the sort mode saved in settings before any list is loaded.
        this.sortMode.updateSortMode(settings.getBookmarkSortMode());
    }

    public LiveData<List<BookmarkData>> getItems() {
        return items;
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<Integer> getOperationResult() {
        return operationResult;
    }

    public MutableLiveData<BookmarkFolder> getCurrentFolder() {
        return currentFolder;
    }

    public int getFolderCount() {
        return folderCount;
    }

    // ===== Folder navigation =====

    public void loadFolder(BookmarkFolder folder) {
        // Clearing the query makes reloadCurrent reload this folder instead of repeating a search.
        // A null folder is replaced by BookmarkFolder.empty().
        searchQuery = null;
        if (folder == null) {
            folder = BookmarkFolder.empty();
        }
        // The observed folder is updated at once, before the background query, and only when it
        // differs, so observers get no duplicate value.
        if (!ObjectUtils.equalsSafe(currentFolder.getValue(), folder)) {
            currentFolder.setValue(folder);
        }

        // The ticket is captured for the filter below. A one-slot array carries the folder count
        // out of the lambda: it is written on the io thread and read on the main thread after
        // observeOn.
        final long ticket = ++requestId;
        final BookmarkFolder requestedFolder = folder;
        final int[] foldersFound = new int[1];
        Single.fromCallable(() -> {
                    // Re-reads the folder by id so the published folder matches the repository. An
                    // id that no longer resolves falls back to the empty folder.
                    BookmarkFolder current = repository.getFolder(requestedFolder.getId());
                    if (current == null) {
                        current = BookmarkFolder.empty();
                    }

                    final String folderId = current.getId();
                    final List<BookmarkData> result = new ArrayList<>();

                    // Only a folder with a non-empty id gets a '..' row. That row is titled '..'
                    // and marked immutable, so isItemLocked reports it locked and resolveItemIds
                    // skips it. When no parent folder is found, createWithId builds one instead.
                    if (!BookmarkFolder.isEmptyId(folderId)) {
                        BookmarkFolder parent = BookmarkFolder.copyOf(
                                repository.getFolder(current.getParentFolderId()));
                        if (parent == null) {
                            parent = BookmarkFolder.createWithId("", null);
                        }
                        parent.setTitle("..");
                        final BookmarkData parentData = new BookmarkData(parent);
                        parentData.setImmutable(true);
                        result.add(parentData);
                    }

                    final List<BookmarkFolder> folders = repository.getChildFolders(folderId);
                    for (BookmarkFolder dir : folders) {
                        result.add(new BookmarkData(dir));
                    }
                    // This runs while the list holds only the '..' row and the folder rows, so the
                    // size taken next is the number of folder rows, '..' included.
                    resolveItemIds(result);
                    foldersFound[0] = result.size();

                    final List<BookmarkItem> items = repository.getItemsInFolder(folderId);
                    for (BookmarkItem item : items) {
                        result.add(new BookmarkData(item));
                    }

                    return Pair2.of(current, result);
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter(data -> ticket == requestId)
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(data -> {
                    // Reached only if no newer load started meanwhile. The folder is published
                    // again if the one read back differs from the one set before the query.
                    folderCount = foldersFound[0];
                    if (!ObjectUtils.equalsSafe(currentFolder.getValue(), data.first)) {
                        currentFolder.setValue(data.first);
                    }
                    // The list is sorted in place, and this same instance becomes the value of
                    // items, which reorderItems later edits.
                    Collections.sort(data.second, sortMode);
                    emptyState.setValue(data.second.isEmpty());
                    items.setValue(data.second);
                }, e -> Logger.error(e));
    }

    // ===== Search =====

    public void loadDirectory(@Nullable final String query, @Nullable BookmarkFolder currentFolder) {
        // A null or blank query becomes a plain folder load, which also clears searchQuery.
        // Otherwise the trimmed query is stored and the matching folders, then bookmarks, under
        // the given folder are fetched in the background, with no '..' row.
        if (query == null || query.trim().isEmpty()) {
            loadFolder(currentFolder);
            return;
        }
        final String finalQuery = searchQuery = query.trim();
        final long ticket = ++requestId;
        if (currentFolder == null) {
            currentFolder = BookmarkFolder.empty();
        }
        // Compared by reference, so an equal but distinct folder object is still set.
        if (currentFolder != this.currentFolder.getValue()) {
            this.currentFolder.setValue(currentFolder);
        }
        final String folderId = currentFolder.getId();
        final int[] foldersFound = new int[1];
        Single.fromCallable(() -> {
                    final List<BookmarkData> results = new ArrayList<>();
                    final List<BookmarkFolder> folders = repository.searchItemsInFolder(finalQuery, folderId, 0);
                    for (BookmarkFolder dir : folders) {
                        results.add(new BookmarkData(dir));
                    }
                    // As in loadFolder, folder rows are resolved and counted before bookmark rows
                    // are appended. For example, 2 matching folders and 5 bookmarks give
                    // folderCount 2 and 7 rows.
                    resolveItemIds(results);
                    foldersFound[0] = results.size();
                    final List<BookmarkItem> paths = repository.listItemsInFolder(finalQuery, folderId, 0);
                    for (BookmarkItem item : paths) {
                        results.add(new BookmarkData(item));
                    }
                    return results;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter(data -> ticket == requestId)
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(data -> {
                    // Reached only when no newer request has started; failures are only logged.
                    folderCount = foldersFound[0];
                    Collections.sort(data, sortMode);
                    emptyState.setValue(data.isEmpty());
                    items.setValue(data);
                }, e -> Logger.warn(e));
    }

    public void reloadCurrent() {
        // Repeats what the list shows: the stored search within the current folder, or the current
        // folder itself. Every write operation refreshes through here.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            loadPath(searchQuery);
        } else {
            loadFolder(getCurrentEntry());
        }
    }

    public BookmarkFolder getCurrentEntry() {
        // Never returns null; when no folder is set yet it returns the empty folder.
        final BookmarkFolder folder = currentFolder.getValue();
        return folder == null ? BookmarkFolder.empty() : folder;
    }

    @Nullable
    public String getCurrentPath() {
        return getCurrentEntry().getId();
    }

    public void loadPath(@Nullable String path) {
        // Searches within the folder currently shown; a null or blank path reloads that folder.
        loadDirectory(path, currentFolder.getValue());
    }

    // ===== Entry selection helper =====

    public final Pair2<List<BookmarkFolder>, List<BookmarkItem>> collectSelected(int[] positions) {
        // Maps list positions to the folders and bookmarks in those rows, each group sorted by
        // stored order ascending; for example, rows with orders 5, 2 and 9 come back as 2, 5, 9.
        // Rows holding neither are skipped, and every position must lie within the list or
        // List.get throws. With no positions or no list, both results are empty immutable lists.
        List<BookmarkData> dataList = items.getValue();
        if (positions == null || positions.length == 0 || dataList == null) {
            return Pair2.of(Collections.emptyList(), Collections.emptyList());
        }
        List<BookmarkFolder> dirList = new ArrayList<>();
        List<BookmarkItem> pathList = new ArrayList<>();
        for (int i : positions) {
            final BookmarkData path = dataList.get(i);
            if (path.getBookmarkFolder() != null) {
                dirList.add(path.getBookmarkFolder());
            } else if (path.getBookmarkItem() != null) {
                pathList.add(path.getBookmarkItem());
            }
        }
        // Sort by stored order
        Collections.sort(dirList, (a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        Collections.sort(pathList, (a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        return Pair2.of(dirList, pathList);
    }

    // ===== Item operations =====

    public int getSortMode() {
        return sortMode.getSortMode();
    }

    public void setSortMode(int mode) {
        // Setting the current mode does nothing. Otherwise the comparator and the saved setting
        // are updated, DarkModeFlags is marked changed and the list reloads so it is re-sorted.
        if (sortMode.getSortMode() == mode) {
            return;
        }
        this.sortMode.updateSortMode(mode);
        this.settings.setBookmarkSortMode(mode);
        DarkModeFlags.getInstance().setChanged(true);
        reloadCurrent();
    }

    public int getViewMode() {
        return settings.getBookmarkViewMode();
    }

    public void setViewMode(int mode) {
        settings.setBookmarkViewMode(mode);
    }

    public void bumpRequestId() {
        // Advancing the ticket discards the results of every load still pending, since each
        // compares its captured ticket with this value.
        requestId++;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public boolean isItemLocked(int position) {
        List<BookmarkData> data = items.getValue();
        // No list or an out-of-range position counts as locked. Otherwise a row is locked when it
        // is immutable, as the '..' row is.
        if (data == null || position < 0 || position >= data.size()) {
            return true;
        }
        return data.get(position).isImmutable();
    }

    public void openPath(String path) {
        // Looks the folder up by id in the background and then loads it; an unknown id loads the
        // empty folder. The lookup has its own ticket, and loadFolder takes another.
        final long ticket = ++requestId;
        Single.fromCallable(() -> Optional.ofNullable(repository.getFolder(path)))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter(data -> ticket == requestId)
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(data -> loadFolder(data.isPresent() ? data.get() : null),
                        e -> Logger.warn(e));
    }

    public void moveItem(int from, int to) {
        final int sortMode = getSortMode();
        final List<BookmarkData> data = items.getValue();
        // Saves the order currently in the list. Only from decides which block is renumbered, and
        // to is compared only with from. In mode 2, or with no rows, nothing is saved.
        if (from == to
                || sortMode == 2
                || data == null
                || data.isEmpty()) {
            return;
        }
        // Mode 1 gives higher numbers to rows nearer the top; other modes count up from 1 going
        // down the list.
        final boolean asc = sortMode == 1;

        int folderCount = getFolderCount();
        // Bookmark block: rows from folderCount to the end get new orders. With folderCount 3 and
        // 7 rows, rows 3 to 6 get 1, 2, 3, 4, or in mode 1 size minus index, giving 4, 3, 2, 1.
        // The save runs on a background thread.
        if (from >= folderCount) {
            final List<BookmarkItem> entries = new ArrayList<>();
            final int size = data.size();
            for (int i = folderCount; i < size; i++) {
                final BookmarkItem entry = data.get(i).getBookmarkItem();
                if (entry == null) {
                    continue;
                }
                entry.setOrder(asc ? (size - i) : (i - folderCount + 1));
                entries.add(entry);
            }
            ThreadUtils.execute(() -> repository.saveItems(entries));
            return;
        }
        final List<BookmarkFolder> dirs = new ArrayList<>();
        // Folder block: up is 1 when the current folder has a non-empty id, so the '..' row at
        // index 0 is skipped. With up 1 and folderCount 3, rows 1 and 2 get 1 and 2, or in mode 1
        // folderCount minus index plus up, giving 3 and 2.
        int up = BookmarkFolder.isEmptyId(getCurrentPath()) ? 0 : 1;
        for (int i = up; i < folderCount; i++) {
            final BookmarkFolder pair = data.get(i).getBookmarkFolder();
            if (pair == null) {
                continue;
            }
            pair.setOrder(asc ? (folderCount - i + up) : (i - up + 1));
            dirs.add(pair);
        }
        ThreadUtils.execute(() -> repository.saveFolders(dirs));
    }

    public void reorderItems(int from, int to) {
        final List<BookmarkData> dataList = items.getValue();
        if (dataList == null) {
            return;
        }
        // Moves one row in place; for example, [a, b, c, d] with from 0 and to 2 becomes [b, c, a,
        // d]. The list is not posted again, so observers are not notified; moveItem later reads
        // this order to save it.
        dataList.add(to, dataList.remove(from));
    }

    public void deleteSelected(int[] positions) {
        // Positions are resolved on the calling thread, before the background delete, so they
        // match the list currently shown.
        final Pair2<List<BookmarkFolder>, List<BookmarkItem>> selected = collectSelected(positions);
        if (selected.first.isEmpty() && selected.second.isEmpty()) {
            return;
        }
        Single.fromCallable(() -> {
                    // Folders and bookmarks are deleted in separate batches by id. The result
                    // counts the batches run, and any batch leads to a reload on the main thread.
                    int result = 0;
                    if (selected.first.size() > 0) {
                        final String[] selectedPaths = new String[selected.first.size()];
                        int index = 0;
                        for (BookmarkFolder entry : selected.first) {
                            selectedPaths[index++] = entry.getId();
                        }
                        repository.deleteFolders(selectedPaths);
                        result++;
                    }
                    if (selected.second.size() > 0) {
                        final String[] selectedPaths = new String[selected.second.size()];
                        int index = 0;
                        for (BookmarkItem entry : selected.second) {
                            selectedPaths[index++] = entry.getId();
                        }
                        repository.deleteItems(selectedPaths);
                        result++;
                    }
                    return result > 0;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(result -> {
                    if (result) {
                        reloadCurrent();
                    }
                }, e -> Logger.warn(e));
    }

    public void moveSelectedTo(int[] positions, @NonNull String targetFolderId) {
        final Pair2<List<BookmarkFolder>, List<BookmarkItem>> selected = collectSelected(positions);
        if (selected.first.isEmpty() && selected.second.isEmpty()) {
            return;
        }
        Single.fromCallable(() -> {
                    boolean result = false;

                    if (selected.second.size() > 0) {
                        // Get top order
                        int order = repository.countFoldersIn(targetFolderId);
                        long pathModified = System.currentTimeMillis() / 1000L - selected.second.size();

                        // Prepare target folder, order, modified date
                        for (BookmarkItem entry : selected.second) {
                            entry.setFolderId(targetFolderId);
                            entry.setOrder(++order);
                            entry.setUpdatedAt(++pathModified);
                        }

                        repository.saveItems(selected.second);

                        result = true;
                    }

                    if (selected.first.size() > 0) {
                        // Skip folders that are the target folder or one of its ancestors
                        final Set<String> excludedFolderIds = new HashSet<>();
                        // Collects the target id and each ancestor id by following parent ids
                        // until one is null or a folder is not found. A selected folder in this
                        // set would otherwise be moved into itself or below itself.
                        String currentId = targetFolderId;
                        while (currentId != null) {
                            excludedFolderIds.add(currentId);
                            BookmarkFolder folder = repository.getFolder(currentId);
                            currentId = (folder != null) ? folder.getParentFolderId() : null;
                        }
                        // Walks backward so that removing an entry does not shift the entries not
                        // yet checked. selected.first is the list collectSelected built, not the
                        // list shown.
                        for (int i = selected.first.size() - 1; i >= 0; i--) {
                            BookmarkFolder folder = selected.first.get(i);
                            if (folder != null && excludedFolderIds.contains(folder.getId())) {
                                selected.first.remove(i);
                            }
                        }

                        if (selected.first.size() > 0) {
                            // Get top order
                            int order = repository.countItemsInFolder(targetFolderId);
                            long folderModified = System.currentTimeMillis() / 1000L - selected.first.size();

                            // Prepare target folder, order, modified date
                            for (BookmarkFolder entry : selected.first) {
                                entry.setParentFolderId(targetFolderId);
                                entry.setOrder(++order);
                                entry.setUpdatedAt(++folderModified);
                            }

                            repository.saveFolders(selected.first);

                            result = true;
                        }
                    }
                    // True when bookmarks were moved or at least one folder remained after
                    // exclusion; only then is the list reloaded.
                    return result;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(result -> {
                            if (result) {
                                reloadCurrent();
                            }
                        },
                        e -> Logger.warn(e)
                );
    }

    public void renameEntry(@Nullable String path, @Nullable String folderId) {
        // Finds the folder by id in the background, then runs loadDirectory with path as the query
        // inside it. A blank path just loads the folder, and an unknown id searches in the empty
        // folder.
        final long ticket = ++requestId;
        Single.fromCallable(() -> Optional.ofNullable(repository.getFolder(folderId)))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .filter(data -> ticket == requestId)
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(data -> loadDirectory(path, data.isPresent() ? data.get() : null),
                        e -> Logger.warn(e));
    }

    public Maybe<List<String>> getSelectedPaths(int[] positions) {
        // Collects URLs: those of the bookmarks directly inside each selected folder, without
        // deeper levels, then those of the selected bookmarks. Returning null from the callable
        // makes the Maybe complete empty, both when nothing is selected and when no URL is found.
        // The caller subscribes; there is no ticket check here.
        return Maybe
                .fromCallable(() -> {
                    final Pair2<List<BookmarkFolder>, List<BookmarkItem>> selected = collectSelected(positions);
                    if (selected.first.isEmpty() && selected.second.isEmpty()) {
                        return null;
                    }
                    final List<String> selectedPaths = new ArrayList<>();
                    for (BookmarkFolder entry : selected.first) {
                        for (BookmarkItem dirEntry : repository.getItemsInFolder(entry.getId())) {
                            selectedPaths.add(dirEntry.getUrl());
                        }
                    }
                    for (BookmarkItem pathEntry : selected.second) {
                        selectedPaths.add(pathEntry.getUrl());
                    }
                    if (selectedPaths.isEmpty()) {
                        return null;
                    }
                    return selectedPaths;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Maybe<List<String>> loadItemPaths(String folderId) {
        // Emits the URLs of the bookmarks directly in the folder, or completes empty when there
        // are none.
        return Maybe
                .fromCallable(() -> {
                    final List<BookmarkItem> all = repository.getItemsInFolder(folderId);
                    if (all == null || all.isEmpty()) {
                        return null;
                    }
                    final List<String> selectedPaths = new ArrayList<>();
                    for (BookmarkItem entry : all) {
                        selectedPaths.add(entry.getUrl());
                    }
                    if (selectedPaths.isEmpty()) {
                        return null;
                    }
                    return selectedPaths;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Exports all folders and bookmarks to the given stream.
     *
     * @param fos                     destination stream, closed automatically when done
     * @param successMessageTemplate  message to emit on success, or null to emit empty string
     */
    public void compressItems(OutputStream fos, @Nullable String successMessageTemplate) {
        // Reads all folders and bookmarks in the background. Any exception is logged and leaves
        // total at 0, and the stream is closed whether or not the export succeeds.
        Single.fromCallable(() -> {
                    int total = 0;
                    try {
                        List<BookmarkFolder> allFolders = repository.getAllFolders();
                        List<BookmarkItem> allItems = repository.getAllItems();
                        total = BookmarkHtmlConverter.exportBookmarks(fos, Pair2.of(allFolders, allItems));
                    } catch (Exception e) {
                        Logger.warn(e);
                    } finally {
                        IoUtils.closeQuietly(fos);
                    }
                    return total;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(count -> {
                            // A count of 0, including after a failure, posts null. A positive
                            // count posts the template or an empty string, and a negative count
                            // posts nothing.
                            if (count == 0) {
                                message.setValue(null);
                            } else if (count > 0) {
                                if (successMessageTemplate == null) {
                                    message.setValue("");
                                } else {
                                    message.setValue(successMessageTemplate);
                                }
                            }
                        },
                        e -> Logger.warn(e)
                );
    }

    public void createFolder(String path) {
        // Calls repository.deleteFolder with the given id in the background. On a true result,
        // DarkModeFlags is marked changed and the list reloads.
        Single.fromCallable(() -> repository.deleteFolder(path))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(result -> {
                    if (result) {
                        DarkModeFlags.getInstance().setChanged(true);
                        reloadCurrent();
                    }
                });
    }

    public void createFile(String path) {
        // Same flow as createFolder, but through repository.deleteItems with the single id.
        Single.fromCallable(() -> repository.deleteItems(path))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(result -> {
                    if (result) {
                        DarkModeFlags.getInstance().setChanged(true);
                        reloadCurrent();
                    }
                });
    }

    public void importFromStream(InputStream stream) {
        // Parses the stream with BookmarkHtmlConverter and hands both lists to
        // repository.moveFolders, whose return value is the reported count. A failure is logged
        // and reports 0, and the stream is closed either way.
        Single.fromCallable(() -> {
                    int result = 0;
                    try {
                        Pair2<List<BookmarkFolder>, List<BookmarkItem>> data = BookmarkHtmlConverter.importBookmarks(stream);
                        result = repository.moveFolders(data);
                    } catch (Exception e) {
                        Logger.warn(e);
                    } finally {
                        IoUtils.closeQuietly(stream);
                    }
                    return result;
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(result -> {
                            // DarkModeFlags is marked changed even when nothing was imported. The
                            // list reloads only for a positive count, and operationResult always
                            // receives the count.
                            DarkModeFlags.getInstance().setChanged(true);
                            if (result > 0) {
                                reloadCurrent();
                            }
                            operationResult.setValue(result);
                        },
                        e -> Logger.error(e)
                );
    }

    /**
     * Looks up the folder entries of {@code list} that are not parent links in the repository
     * and stores the value found for each of them.
     */
    public final void resolveItemIds(List<BookmarkData> list) {
        // Only non-immutable folder rows are looked up, so the '..' row never is. Ids fill paths
        // from the end backward, with positions kept alongside; for example, rows [.., A, B] give
        // count 2, paths [B, A] and positions [2, 1]. A single countByFolder call returns a map by
        // id, and rows whose id is missing from it keep their value.
        if (list == null || list.isEmpty()) {
            return;
        }
        int count = 0;
        for (BookmarkData d : list) {
            if (!d.isImmutable() && d.hasFolder()) {
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        String[] paths = new String[count];
        int[] positions = new int[count];
        int idx = count;
        int total = list.size();
        for (int p = 0; p < total; p++) {
            BookmarkData d = list.get(p);
            if (d.isImmutable() || !d.hasFolder()) {
                continue;
            }
            paths[--idx] = d.getId();
            positions[idx] = p;
            if (idx == 0) {
                break;
            }
        }
        Map<String, Integer> map = repository.countByFolder(paths);
        for (int i = 0; i < count; i++) {
            BookmarkData d = list.get(positions[i]);
            Integer id = map.get(d.getId());
            if (id != null) {
                d.setPosition(id);
            }
        }
    }
}
