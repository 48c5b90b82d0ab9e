/*
 * Exports every bookmark folder and item to one HTML file through the converter, and imports it
 * back. Backup reports the file only when the export counts at least one entry. Restore chooses
 * between replacing and merging. When a merge is promoted to a replace, items updated since the
 * backup file was last modified are kept and re-added with their parent folders after the restored
 * set. Both directions catch IOException and only log it.
 */
package app.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Pair2;

import app.bookmark3.BookmarkFolder;
import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import logging.Logger;
import app.storage.DarkModeFlags;
import app.util.BookmarkHtmlConverter;

public class BookmarkBackup implements BackupHandler {
    private static final String fileName = "bookmarks.html";
    private static final int RESTORE_REPLACE = 1;
    private static final int RESTORE_APPEND = 2;

    public final BookmarkRepository bookmarkStore;

    public BookmarkBackup(BookmarkRepository bookmarkStore) {
        this.bookmarkStore = bookmarkStore;
    }

    @Override
    public List<BackupFile> backup(BackupStorage backupStorage) {
        File bookmarksFile = backupStorage.resolveFile(fileName);
        // A null file means storage refused the name, so this section contributes nothing.
        if (bookmarksFile == null) {
            return Collections.emptyList();
        }

        Pair2<List<BookmarkFolder>, List<BookmarkItem>> allBookmarks =
                Pair2.create(bookmarkStore.getAllFolders(), bookmarkStore.getAllItems());
        // The file is not created at all when both folders and items are empty.
        if (allBookmarks.first.isEmpty() && allBookmarks.second.isEmpty()) {
            // don't save empty bookmarks
            return Collections.emptyList();
        }

        List<BackupFile> backupFiles = new ArrayList<>();
        try (OutputStream os = new FileOutputStream(bookmarksFile)) {
            // The file is still written when the converter reports zero entries, but it is then
            // left out of the returned list.
            if (BookmarkHtmlConverter.exportBookmarks(os, allBookmarks) > 0) {
                backupFiles.add(new BackupFile(bookmarksFile));
            }
        } catch (IOException e) {
            Logger.error(e);
        }

        return backupFiles;
    }

    @Override
    public void restore(BackupStorage backupStorage, int restoreType) {
        File bookmarksFile = backupStorage.resolveFile(fileName);
        if (bookmarksFile == null || !bookmarksFile.isFile()) {
            return;
        }

        try (InputStream is = new FileInputStream(bookmarksFile)) {
            Pair2<List<BookmarkFolder>, List<BookmarkItem>> bookmarks =
                    BookmarkHtmlConverter.importBookmarks(is);
            // A null result or an empty result leaves the store untouched.
            if (bookmarks == null || (bookmarks.first.size() <= 0 && bookmarks.second.size() <= 0)) {
                return;
            }

            boolean replaceMode = false;

            // Any other restore type keeps replaceMode false and merges the backup into the
            // existing bookmarks.
            if (restoreType == RESTORE_REPLACE) {
                replaceMode = true;
            } else if (restoreType == RESTORE_APPEND) {
                int oldBookmarksCount = bookmarkStore.getAllItems().size();
                int newBookmarksCount = bookmarks.second.size();
                // An append is turned into a replace unless the backup holds at most half as many
                // items as the store, using integer halving. With 10 existing items, 6 restored
                // gives 4 < 5, so replace. 4 restored gives 6 < 5 false, so append. With 0
                // existing, any backup replaces, because new > old.
                if (newBookmarksCount > oldBookmarksCount
                        || (oldBookmarksCount - newBookmarksCount) < (oldBookmarksCount / 2)) {
                    replaceMode = true;
                }
            }

            Pair2<List<BookmarkFolder>, List<BookmarkItem>> dupBookmarks = null;

            // Storage reports milliseconds, which are divided by 1000 before comparing with
            // getUpdatedAt. A 0 means storage knows no modification time, and then nothing is
            // kept.
            long ts = backupStorage.getLastModified(fileName) / 1000L;
            if (restoreType == RESTORE_APPEND && replaceMode && ts != 0L) {
                // keep the items changed since the backup was written, with their folders
                List<BookmarkItem> oldItems = bookmarkStore.getAllItems();
                // The loop walks backwards so that remove(i) does not shift the indices still to
                // be visited.
                for (int i = oldItems.size() - 1; i >= 0; i--) {
                    if (oldItems.get(i).getUpdatedAt() < ts) {
                        oldItems.remove(i);
                    }
                }

                List<BookmarkFolder> oldFolders = new ArrayList<>();
                for (BookmarkItem b : oldItems) {
                    String folderName = b.getFolderId();
                    // The loop climbs the parent chain until the id is null or empty, or a folder
                    // is not found, so each kept item brings its whole ancestor path.
                    while (folderName != null && !"".equals(folderName)) {
                        BookmarkFolder folder = bookmarkStore.getFolder(folderName);
                        if (folder == null) break;
                        oldFolders.add(folder);
                        folderName = folder.getParentFolderId();
                    }
                }
                if (!oldItems.isEmpty()) {
                    dupBookmarks = new Pair2<>(oldFolders, oldItems);
                }
            }
            // The store is cleared before the import, so a replace leaves only the backup plus any
            // kept items.
            if (replaceMode) {
                bookmarkStore.hasAnyItems();
                bookmarkStore.clearAll();
            }

            bookmarkStore.moveFolders(bookmarks);

            // Kept items are added after the restored set.
            if (dupBookmarks != null) {
                bookmarkStore.moveFolders(dupBookmarks);
            }
            // The dirty flag is set only after a completed import.
            DarkModeFlags.getInstance().setDirty(true);
        } catch (IOException e) {
            Logger.error(e);
        }
    }
}
