/*
 * Backs up bookmarks and folders to the file the resolver supplies for "bookmarks.html", and
 * restores from that file. backup writes both lists through StreamCopier and reports the file only
 * when bytes were written. restore reads the file and passes it, with the resolver's last-modified
 * time, to importBookmarks.
 */
package unnamed;

import logging.Logger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkBackup implements BackupProvider {
    public final FileRepository bookmarks;

    public BookmarkBackup(FileRepository bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public List backup(FileResolver mapper) {
        File file = mapper.resolve("bookmarks.html");
        // Nothing is written when the resolver returns no file.
        if (file == null) {
            return Collections.emptyList();
        }
        BookmarkSnapshot all =
                BookmarkSnapshot.of(
                        bookmarks.getFolders(), bookmarks.getBookmarks());
        if (((List) all.first).isEmpty() && ((List) all.second).isEmpty()) {
            return Collections.emptyList();
        }
        List result = new ArrayList();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            long bytes = StreamCopier.write(fos, all);
            // A zero-byte write leaves the result empty, even though the file was opened for
            // writing.
            if (bytes > 0) {
                result.add(new BackupFile(file));
            }
        } catch (IOException e) {
            Logger.log(e);
        }
        return result;
    }

    @Override
    public void restore(FileResolver mapper, int strategy) {
        File file = mapper.resolve("bookmarks.html");
        // A missing or non-regular file is skipped without a log.
        if (file == null || !file.isFile()) {
            return;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            importBookmarks(fis, strategy, mapper.lastModified("bookmarks.html"));
        } catch (IOException e) {
            Logger.log(e);
        }
    }

    public void importBookmarks(InputStream inputStream, int strategy, long importTime)
            throws IOException {
        BookmarkSnapshot all = StreamCopier.read(inputStream);
        if (((List) all.first).isEmpty() && ((List) all.second).isEmpty()) {
            return;
        }
        // Strategy 1 always clears first. Strategy 2 clears when the import has more bookmarks
        // than exist locally, or when fewer than half the local count would be lost; with 10 local
        // and 6 imported, 10 - 6 = 4 is below 10 / 2 = 5, so it clears. Any other strategy never
        // clears.
        boolean clearAll = strategy == 1;
        if (!clearAll && strategy == 2) {
            int oldCount = bookmarks.getBookmarks().size();
            int importCount = ((List) all.second).size();
            clearAll = importCount > oldCount || (oldCount - importCount) < oldCount / 2;
        }
        // importTime is treated as milliseconds and compared in seconds against getUpdatedAt.
        long importTimeSec = importTime / 1000;
        BookmarkSnapshot nonLocalItems = null;
        // Before clearing under strategy 2, bookmarks updated at or after the backup's time are
        // kept, along with every ancestor folder reached by walking parent ids, and they are
        // re-added after the import.
        if (strategy == 2 && clearAll && importTimeSec != 0) {
            List bm = bookmarks.getBookmarks();
            for (int i = bm.size() - 1; i >= 0; i--) {
                if (((BookmarkItem) bm.get(i)).getUpdatedAt() < importTimeSec) {
                    bm.remove(i);
                }
            }
            List dirs = new ArrayList();
            for (Object item : bm) {
                String folderId = ((BookmarkItem) item).getFolderId();
                // The walk stops at a null or empty parent id, or at a folder that findFolder
                // cannot find.
                while (folderId != null && !"".equals(folderId)) {
                    BookmarkEditEvent dir = bookmarks.findFolder(folderId);
                    if (dir != null) {
                        dirs.add(dir);
                        folderId = dir.getParentId();
                    } else {
                        break;
                    }
                }
            }
            if (!bm.isEmpty()) {
                nonLocalItems = new BookmarkSnapshot(dirs, bm);
            }
        }
        if (clearAll) {
            // The cleared state is saved before the import runs.
            bookmarks.clear();
            bookmarks.save();
        }
        long inserted = bookmarks.replaceAll(all);
        // If the import inserts nothing, the retained items are still re-added.
        if (inserted <= 0) {
            Logs.warn("Could not import bookmarks");
        }
        if (nonLocalItems != null
                && bookmarks.replaceAll(nonLocalItems) <= 0) {
            Logs.warn("Could not restore retained bookmarks");
        }
    }
}
