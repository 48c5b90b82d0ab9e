/*
 * Keeps an in-memory list of tab records mirrored from a TabRepository, with snapshot files held
 * in a directory whose path comes from appInfo.getAppVersion(). Each operation that reads or edits
 * the list first calls ensureLoaded. On first use, that migrates records from an old line-based
 * index file into the repository, then loads all rows into the list. add and addAll drop earlier
 * records with the same id, and records with the same URL where neither has flag bit 0x2 set. They
 * delete the displaced records' snapshot files. Flag-based views go through filterTabs.
 */
package app.restore;

import app.info.AppInfoProvider;
import app.util.FileUtils;
import logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CachedTabList implements TabStore {

    /**
     * Directory for snapshot copies, the orphan sweep and the index files; copyFileIntoCache tests
     * paths against it with a plain prefix check.
     */
    public final String cacheDir;
    public final TabRepository store;
    /**
     * Mirror of the repository rows in load order followed by appends, so the indexOf lookups
     * return the earliest match.
     */
    public final List<TabRecord> tabs;
    /**
     * Set by ensureLoaded and never cleared, so the repository is read into memory at most once
     * per instance.
     */
    public boolean loaded;

    public CachedTabList(AppInfoProvider appInfo, TabRepository store) {
        this.cacheDir = appInfo.getAppVersion();
        this.store = store;
        this.tabs = new ArrayList<>();
        this.loaded = false;
    }

    @Override
    public boolean add(TabRecord tabRecord) {
        if (tabRecord == null) {
            return false;
        }
        ensureLoaded();
        // The snapshot is copied before the record is stored, so the repository keeps the cache
        // path rather than the original one.
        copyFileIntoCache(tabRecord);
        // 移除相同id的标签
        int idx = indexOfId(tabRecord.getId());
        // Only the in-memory entry is dropped here; on a successful insert the record is appended
        // at the end, so re-adding an id moves it to the end of the list.
        if (idx >= 0) {
            tabs.remove(idx);
        }
        // flags 不含 0x2 时，移除相同URL且 flags 不含 0x2 的标签
        if ((tabRecord.getFlags() & 2) == 0) {
            idx = -1;
            // Finds every other record with the same URL. After a removal idx is stepped back, so
            // the next search from idx + 1 resumes at the element that slid into the freed slot. A
            // record with bit 0x2 set, or whose store.delete fails, is stepped over.
            while (true) {
                idx = indexOfUrlFrom(tabRecord.getUrl(), idx + 1);
                if (idx >= 0) {
                    if ((tabs.get(idx).getFlags() & 2) == 0 && store.delete(tabs.get(idx).getId())) {
                        TabRecord record = tabs.get(idx);
                        FileUtils.deletePath(record.getFilePath());
                        tabs.remove(idx);
                        idx--;
                    }
                } else {
                    break;
                }
            }
        }
        // The record joins the list only if the repository insert succeeds; the removals above
        // stay in effect either way.
        if (store.insert(tabRecord)) {
            tabs.add(tabRecord);
            return true;
        }
        return false;
    }

    @Override
    public boolean remove(String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        ensureLoaded();
        int index = indexOfId(id);
        // The repository delete must succeed before the cached entry and its snapshot file go, so
        // a failed delete leaves both in place.
        if (index >= 0 && store.delete(id)) {
            TabRecord record = tabs.remove(index);
            FileUtils.deletePath(record.getFilePath());
            return true;
        }
        return false;
    }

    @Override
    public List<TabRecord> query(String input, int limit) {
        // Goes straight to the repository, so it neither loads nor consults the in-memory list.
        return store.find(input, limit);
    }

    @Override
    public boolean addAll(List<TabRecord> tabRecords) {
        if (tabRecords == null || tabRecords.isEmpty()) {
            return false;
        }
        // A single record takes the add path, which writes to the repository record by record.
        if (tabRecords.size() == 1) {
            return add(tabRecords.get(0));
        }
        ensureLoaded();
        // 确保缓存目录存在
        FileUtils.ensureDirectoryPath(cacheDir);

        List<TabRecord> inserts = new ArrayList<>();
        // Ids of records displaced by URL, deleted from the repository in one batch before
        // insertAll.
        List<String> updates = new ArrayList<>();
        for (TabRecord record : tabRecords) {
            // 将快照文件复制到缓存目录
            copyFileIntoCache(record);

            // 移除已存在的相同id的标签
            int index = indexOfId(record.getId());
            if (index >= 0) {
                tabs.remove(index);
            }
            // 移除已存在的相同URL的标签
            if ((record.getFlags() & 2) == 0) {
                index = indexOfUrlFrom(record.getUrl(), 0);
                // Example: with tabs [A(url u, flags 2), B(url u, flags 0)] and a new record for u
                // with flags 0, A at 0 is stepped over, B is found at 1 and removed, and the next
                // search from 1 finds nothing. After a removal index is not advanced, since the
                // next element has shifted into that slot.
                while (index >= 0) {
                    if ((tabs.get(index).getFlags() & 2) != 0) {
                        // 跳过 flags 含 0x2 的标签
                        index++;
                    } else {
                        TabRecord item = tabs.remove(index);
                        updates.add(item.getId());
                        FileUtils.deletePath(item.getFilePath());
                    }
                    index = indexOfUrlFrom(record.getUrl(), index);
                }
            }
            inserts.add(record);
            // The list is updated before the repository write, and true is returned whenever any
            // record was processed, whatever insertAll reports.
            tabs.add(record);
        }
        if (!inserts.isEmpty()) {
            if (!updates.isEmpty()) {
                store.deleteAll(updates.toArray(new String[0]));
            }
            store.insertAll(inserts);
            return true;
        }
        return false;
    }

    @Override
    public void replaceAll(List<TabRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        ensureLoaded();
        List<TabRecord> inserts = new ArrayList<>();
        for (TabRecord record : records) {
            if (record.getUrl() == null || record.getUrl().isEmpty()) {
                continue;
            }
            // Only records whose URL is not already cached are inserted; cached records are kept,
            // not replaced, and records with an empty URL are dropped. Example: cached URLs {u1}
            // and input [u1, u2] insert only u2.
            if (indexOfUrl(record.getUrl()) < 0) {
                inserts.add(record);
            }
        }
        // The list grows only when the repository accepted the batch.
        if (!inserts.isEmpty() && store.insertAll(inserts)) {
            tabs.addAll(inserts);
        }
    }

    @Override
    public List<TabRecord> getList(boolean allClosed) {
        // Requires bit 0x2; with allClosed false it also rejects bit 0x1, so flags 2 passes both
        // ways while flags 3 passes only when allClosed is true.
        return filterTabs(2, allClosed ? 0 : 1);
    }

    @Override
    public List<TabRecord> getAll() {
        // No bits are required and denyFlags 3 rejects any record with bit 0x1 or 0x2 set, so
        // flags 0 or 4 are returned but flags 2 is not.
        return filterTabs(0, 3);
    }

    @Override
    public boolean removeTabsWithoutFlag2() {
        ensureLoaded();
        List<String> ids = new ArrayList<>();
        // Iterating backwards keeps the indices of unvisited entries valid while removing.
        for (int i = tabs.size() - 1; i >= 0; i--) {
            TabRecord item = tabs.get(i);
            if ((item.getFlags() & 2) == 0) {
                ids.add(item.getId());
                tabs.remove(i);
            }
        }
        if (ids.isEmpty()) {
            return true;
        }
        if (store.deleteAll(ids.toArray(new String[0]))) {
            // Files are not deleted one by one here; the sweep removes every cache file no longer
            // named by a remaining record, and runs only after the repository delete succeeded.
            deleteOrphanFiles();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        if (ids.size() == 1) {
            return remove(ids.get(0));
        }
        ensureLoaded();
        int count = 0;
        // Backwards as in removeTabsWithoutFlag2; unlike remove, the list and files change before
        // the repository call, whose result is not checked.
        for (int i = tabs.size() - 1; i >= 0; i--) {
            TabRecord item = tabs.get(i);
            if (ids.contains(item.getId())) {
                tabs.remove(i);
                FileUtils.deletePath(item.getFilePath());
                count++;
            }
        }
        if (count > 0) {
            // Every given id is passed, including ones not found in the list.
            store.deleteAll(ids.toArray(new String[0]));
            return true;
        }
        return false;
    }

    @Override
    public TabRecord findByUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        ensureLoaded();
        int index = indexOfUrl(url);
        if (index >= 0) {
            return tabs.get(index);
        }
        return null;
    }

    @Override
    public boolean clear() {
        ensureLoaded();
        List<String> ids = new ArrayList<>();
        for (TabRecord tab : tabs) {
            ids.add(tab.getId());
        }
        // Goes through removeAll, so a single cached tab takes the remove path and an empty list
        // returns false.
        return removeAll(ids);
    }

    /**
     * 清理缓存目录中未被引用的快照文件。
     */
    public final void deleteOrphanFiles() {
        ensureLoaded();
        // Files are matched by name only, so a cache file survives if any record's path ends in
        // the same name, even a path outside the directory.
        List<TabRecord> tmpTabs = new ArrayList<>(tabs);
        Set<String> names = new HashSet<>();
        for (TabRecord tab : tmpTabs) {
            String name = FileUtils.getFileName(tab.getFilePath());
            if (name != null && !name.isEmpty()) {
                names.add(name);
            }
        }
        File dir = new File(cacheDir);
        File[] files = dir.listFiles();
        // listFiles returns null for a missing directory, and then nothing is deleted.
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (!names.contains(file.getName())) {
                file.delete();
            }
        }
    }

    /**
     * 将不在缓存目录中的快照文件复制到缓存目录，并更新其路径。
     */
    public final void copyFileIntoCache(TabRecord tabRecord) {
        String path = tabRecord.getFilePath();
        // Paths already under cacheDir are left alone; a missing source keeps its old path, and a
        // failed copy is logged and keeps it too.
        if (path != null && !path.isEmpty() && !path.startsWith(cacheDir)) {
            File src = new File(path);
            if (src.exists()) {
                File target = new File(cacheDir, src.getName());
                if (FileUtils.copyFile(src, target)) {
                    tabRecord.setFilePath(target.getAbsolutePath());
                } else {
                    Logger.warn("cannot copy file from %s to %s", path, target.getAbsolutePath());
                }
            }
        }
    }

    public final List<TabRecord> filterTabs(int allFlags, int denyFlags) {
        ensureLoaded();
        // With no bits required or denied, a copy of the full list is returned so callers cannot
        // alter the cache through it.
        if (allFlags == 0 && denyFlags == 0) {
            return new ArrayList<>(this.tabs);
        }
        List<TabRecord> filterTabs = new ArrayList<>();
        for (TabRecord record : this.tabs) {
            // Every bit of allFlags must be set and no bit of denyFlags; e.g. with allFlags 2 and
            // denyFlags 1, flags 2 and 6 pass while flags 3 and 0 fail.
            if (allFlags != 0 && ((record.getFlags() & allFlags) != allFlags)) {
                continue;
            }
            if (denyFlags != 0 && ((record.getFlags() & denyFlags) != 0)) {
                continue;
            }
            filterTabs.add(record);
        }
        return filterTabs;
    }

    public final int indexOfId(String id) {
        return indexOfIdFrom(id, 0);
    }

    public final int indexOfIdFrom(String id, int start) {
        // Null or empty ids never match, so records without an id cannot be found by id.
        if (id == null || id.isEmpty()) {
            return -1;
        }
        for (int i = start, size = tabs.size(); i < size; i++) {
            if (tabs.get(i) != null && id.equals(tabs.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfUrl(String url) {
        return indexOfUrlFrom(url, 0);
    }

    public final int indexOfUrlFrom(String url, int start) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        for (int i = start, size = tabs.size(); i < size; i++) {
            if (url.equals(tabs.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    public final void ensureLoaded() {
        if (loaded) {
            return;
        }
        // The flag is set before the work, so loading is not retried on this instance even if
        // migration or the repository read fails.
        loaded = true;
        // 先导入旧索引文件中的记录，再从数据库加载
        migrateIndexFile();
        tabs.clear();
        tabs.addAll(store.getAll());
    }

    /**
     * 将旧索引文件中的记录写入数据库，成功后删除索引文件。
     */
    public final void migrateIndexFile() {
        // 索引文件不存在时，用两个备份中较新的一个恢复
        File file = new File(cacheDir, "00-index.json");
        if (!file.isFile()) {
            File a = new File(cacheDir, "00-index-a.json");
            File b = new File(cacheDir, "00-index-b.json");
            // A missing backup counts as time 0; the newer one wins and a tie goes to a, e.g. a at
            // 5000 with b missing picks a. If neither exists nothing is restored.
            long timeA = a.isFile() ? a.lastModified() : 0L;
            long timeB = b.isFile() ? b.lastModified() : 0L;
            if (timeA != 0 || timeB != 0) {
                File source;
                if (timeA >= timeB) {
                    source = a;
                } else {
                    source = b;
                }
                // The backups are deleted only after a successful copy, otherwise they stay for a
                // later attempt.
                if (FileUtils.copyFile(source, file)) {
                    FileUtils.deleteRecursively(a);
                    FileUtils.deleteRecursively(b);
                }
            }
        }
        if (!file.isFile()) {
            return;
        }
        List<TabRecord> tempList = new ArrayList<>();
        String line;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines the serializer cannot turn into a record, signalled by null, are dropped.
                TabRecord record = TabSerializer.fromJson(line);
                if (record != null) {
                    tempList.add(record);
                }
            }
        } catch (IOException e) {
            // On a read error the index file is kept and nothing is inserted.
            Logger.exception(e);
            return;
        }
        // The index file is deleted only after the repository accepted the records; an index with
        // no parseable lines is kept.
        if (!tempList.isEmpty() && store.insertAll(tempList)) {
            FileUtils.deleteRecursively(file);
        }
    }
}
