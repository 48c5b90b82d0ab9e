/*
 * Mirrors in memory the stored items whose files live in one directory, while the LogFilter
 * backend keeps the records and must agree before entries are added or removed. Every public
 * method is synchronized and first calls ensureLoaded. On its first run, that call moves a legacy
 * line-per-entry JSON index into the backend and then copies the backend's items into entries.
 * Saves copy outside files into the directory and evict same-name entries lacking flag bit 2.
 * Removals delete files only after the backend accepts, and trim can then sweep files no entry
 * refers to.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import logging.Logger;

public class FileIndexStore implements FileStore {
    public final String directory;
    public final LogFilter backend;
    public final List entries;
    public boolean loaded;

    public FileIndexStore(StorageLocation context, LogFilter backend) {
        this.directory = context.getDirectory();
        this.backend = backend;
        this.entries = new ArrayList();
        this.loaded = false;
    }

    /**
     * Entries with flag bit 2 clear that share the item's file name are evicted with their files
     * when the backend accepts their id. After a removal the loop rescans from j, because the next
     * entry has shifted into j. A skipped entry moves the scan to j + 1, and j == -1 ends it. The
     * item stays in memory only if backend.accept succeeds.
     */
    @Override
    public synchronized boolean save(StoredItem item) {
        int i;
        if (item == null) {
            return false;
        }
        ensureLoaded();
        copyIntoDirectory(item);

        int existing = indexOfId(item.getId());
        if (existing >= 0) {
            entries.remove(existing);
        }

        if ((item.getFlags() & 2) == 0) {
            i = 0;
            int j;
            do {
                j = indexOfFileFrom(item.getFileName(), i);
                if (j >= 0) {
                    StoredItem e = (StoredItem) entries.get(j);
                    if ((e.getFlags() & 2) == 0 && backend.acceptName(e.getId())) {
                        StoredItem removed = (StoredItem) entries.get(j);
                        FileUtils.deletePath(removed.getPath());
                        entries.remove(j);
                        i = j;
                        continue; // i = j (stay)
                    }
                }
                i = j + 1;
            } while (j >= 0);
        }

        if (backend.accept(item)) {
            entries.add(item);
            return true;
        }
        return false;
    }

    /**
     * The backend's acceptName must approve before the entry and its file go.
     */
    @Override
    public synchronized boolean remove(String id) {
        if (id == null || id.isEmpty()) return false;
        ensureLoaded();
        int idx = indexOfId(id);
        if (idx >= 0 && backend.acceptName(id)) {
            StoredItem removed = (StoredItem) entries.remove(idx);
            FileUtils.deletePath(removed.getPath());
            return true;
        }
        return false;
    }

    /**
     * Batch form of save; a one-item list goes through save. Otherwise every item is placed in
     * memory first, and the backend gets two calls: evicted ids go to acceptAny and all items to
     * acceptAll. Same-name entries with flag bit 2 set are stepped over with j++.
     */
    @Override
    public synchronized boolean saveAll(List items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        if (items.size() == 1) {
            return save((StoredItem) items.get(0));
        }
        ensureLoaded();
        FileUtils.makeDirectory(directory);

        List<String> idsToRemove = new ArrayList<>();
        List<StoredItem> toAccept = new ArrayList<>();
        for (Object obj : items) {
            StoredItem item = (StoredItem) obj;
            copyIntoDirectory(item);
            int existing = indexOfId(item.getId());
            if (existing >= 0) {
                entries.remove(existing);
            }
            if ((item.getFlags() & 2) == 0) {
                int j = indexOfFileFrom(item.getFileName(), 0);
                while (j >= 0) {
                    StoredItem e = (StoredItem) entries.get(j);
                    if ((e.getFlags() & 2) != 0) {
                        j++;
                    } else {
                        StoredItem removed = (StoredItem) entries.remove(j);
                        idsToRemove.add(removed.getId());
                        FileUtils.deletePath(removed.getPath());
                    }
                    j = indexOfFileFrom(item.getFileName(), j);
                }
            }
            toAccept.add(item);
            entries.add(item);
        }

        if (toAccept.isEmpty()) {
            return false;
        }
        if (!idsToRemove.isEmpty()) {
            backend.acceptAny((String[]) idsToRemove.toArray(new String[0]));
        }
        backend.acceptAll(toAccept);
        return true;
    }

    /**
     * Only entries with flag bit 2 set are listed, and without includeAll those also carrying bit
     * 1 are left out. Flags 2 always appear, flags 3 only with includeAll, and flags 0 or 1 never.
     */
    @Override
    public synchronized List list(boolean includeAll) {
        ensureLoaded();
        List result = new ArrayList();
        for (StoredItem item : (List<StoredItem>) entries) {
            if ((item.getFlags() & 2) != 0 && (includeAll || (item.getFlags() & 1) == 0)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean removeAll(List ids) {
        if (ids == null || ids.isEmpty()) return false;
        if (ids.size() == 1) {
            return remove((String) ids.get(0));
        }
        ensureLoaded();
        return removeKeys(new HashSet(ids));
    }

    @Override
    public synchronized StoredItem get(String id) {
        if (id == null || id.isEmpty()) return null;
        ensureLoaded();
        int idx = indexOfId(id);
        if (idx >= 0) {
            return (StoredItem) entries.get(idx);
        }
        return null;
    }

    /**
     * Selects entries with flag bit 2 clear and a timestamp at or after threshold. Threshold 0
     * selects all of them and also sweeps unreferenced files. Nothing selected counts as success;
     * false means the backend refused the removal.
     */
    @Override
    public synchronized boolean trim(long threshold) {
        ensureLoaded();
        Set removeIds = new HashSet();
        for (StoredItem item : (List<StoredItem>) entries) {
            if ((item.getFlags() & 2) == 0 && (threshold == 0 || item.getTimestamp() >= threshold)) {
                removeIds.add(item.getId());
            }
        }
        if (removeIds.isEmpty()) {
            return true;
        }
        if (!removeKeys(removeIds)) {
            return false;
        }
        if (threshold == 0) {
            deleteOrphanFiles();
        }
        return true;
    }

    @Override
    public synchronized void refresh() {
        ensureLoaded();
    }

    /**
     * The backend is asked first; if it refuses, neither memory nor files change.
     */
    public final boolean removeKeys(Set ids) {
        if (!backend.acceptAny((String[]) ids.toArray(new String[0]))) {
            return false;
        }
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            StoredItem item = (StoredItem) it.next();
            if (ids.contains(item.getId())) {
                it.remove();
                FileUtils.deletePath(item.getPath());
            }
        }
        return true;
    }

    /**
     * Compares bare file names only, so a file is kept if any entry's path ends in that name. A
     * missing or unlistable directory makes listFiles return null, and nothing happens.
     */
    public final void deleteOrphanFiles() {
        File dir = directory == null ? null : new File(directory);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Set filenames = new HashSet();
        for (StoredItem item : (List<StoredItem>) entries) {
            filenames.add(FileUtils.getName(item.getPath()));
        }
        for (File file : files) {
            if (!filenames.contains(file.getName())) {
                file.delete();
            }
        }
    }

    /**
     * A path already starting with directory, or a file that does not exist, is left alone. If the
     * copy fails the item keeps its original path. The prefix test is textual, so a sibling
     * directory whose name starts with the same text also counts as inside.
     */
    public final void copyIntoDirectory(StoredItem item) {
        String path = item.getPath();
        if (path != null && !path.isEmpty() && !path.startsWith(directory)) {
            File src = new File(path);
            if (src.exists()) {
                File dest = new File(directory, src.getName());
                if (!FileUtils.copy(src, dest)) {
                    Logger.warn("cannot copy file from %s to %s", path, dest.getAbsolutePath());
                    return;
                }
                item.setPath(dest.getAbsolutePath());
            }
        }
    }

    public final int indexOfId(String id) {
        return indexOfIdFrom(id, 0);
    }

    /**
     * Null entries are skipped; -1 means no match or an empty id.
     */
    public final int indexOfIdFrom(String id, int from) {
        if (id == null || id.isEmpty()) {
            return -1;
        }
        int size = entries.size();
        for (int i = from; i < size; i++) {
            StoredItem item = (StoredItem) entries.get(i);
            if (item != null && id.equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfFileFrom(String filename, int from) {
        if (filename == null || filename.isEmpty()) {
            return -1;
        }
        int size = entries.size();
        for (int i = from; i < size; i++) {
            StoredItem item = (StoredItem) entries.get(i);
            if (filename.equals(item.getFileName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * loaded is set before loading, so a failed load is not retried and a reentrant call returns
     * at once.
     */
    public final void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        loadIndexFile();
        entries.clear();
        entries.addAll(backend.getItems());
    }

    /**
     * If 00-index.json is missing, the newer of the -a and -b files is copied into it, with a tie
     * going to -a; both are deleted only if the copy succeeds. Example: -a modified at 100 and -b
     * at 200 picks -b. When neither exists both times are 0 and nothing is migrated.
     */
    public final void loadIndexFile() {
        File indexFile = new File(directory, "00-index.json");
        File fileA;
        File fileB;
        long lastA;
        long lastB;
        File best;
        if (!indexFile.isFile()) {
            long lastA2;
            long lastB2;
            fileA = new File(directory, "00-index-a.json");
            fileB = new File(directory, "00-index-b.json");
            lastA2 = fileA.isFile() ? fileA.lastModified() : 0L;
            lastB2 = fileB.isFile() ? fileB.lastModified() : 0L;
            lastA = lastA2;
            lastB = lastB2;
            if (lastA != 0 || lastB != 0) {
                if (lastA >= lastB) best = fileA;
                else best = fileB;
                if (FileUtils.copy(best, indexFile)) {
                    FileUtils.deleteFile(fileA);
                    FileUtils.deleteFile(fileB);
                }
            }
        }
        if (indexFile.isFile()) {
            List items = new ArrayList();
            // Each line holds one JSON entry; lines that do not decode are dropped, and an
            // IOException keeps whatever was read before it.
            try (BufferedReader reader = new BufferedReader(new FileReader(indexFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    StoredItem item = SessionEntryCodec.readEntryFromJson(line.trim());
                    if (item != null) {
                        items.add(item);
                    }
                }
            } catch (IOException e) {
                Logger.error(e);
            }
            // The index is deleted only after the backend takes a non-empty batch, so a refused
            // handoff leaves it for the next load.
            if (!items.isEmpty() && backend.acceptAll(items)) {
                FileUtils.deleteFile(indexFile);
            }
        }
    }
}
