/*
 * Wraps a BookmarkStore and caches folders in an id-keyed map, while item calls pass to the store,
 * most after a null or empty argument check. Folder reads fill the map as they pass through, and
 * folder writes update it only after the store reports success. Once getAllFolders has run or
 * clearAll has succeeded, loaded is true: child listings then come from the map, and deleteFolder
 * rejects ids the map lacks. collectDescendants rebuilds a folder subtree from parent ids, and
 * both deletion and scoped item queries rely on it.
 */
package app.bookmark3;

import com.valmeno.support.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.BookmarkHtmlConverter;

import unnamed.Pair2;

public class CachedBookmarkRepository implements BookmarkRepository {
    public final BookmarkStore store;
    /**
     * Maps folder id to folder. A lookup that misses in both the map and the store is not
     * remembered.
     */
    public final Map<String, BookmarkFolder> cache = new HashMap<>();
    //缓存中是否已载入全部文件夹
    public boolean loaded = false;

    public CachedBookmarkRepository(BookmarkStore store) {
        this.store = store;
    }

    @Override
    public int moveFolders(Pair2 childFoldersAndNewOrder) {

        if (childFoldersAndNewOrder == null) {
            return -1;
        }

        //remap
        BookmarkHtmlConverter.remapFolderIds(childFoldersAndNewOrder, getAllFolders(), BookmarkFolder.empty());

        //update
        int count = store.updateFolderOrders((List) childFoldersAndNewOrder.first, (List) childFoldersAndNewOrder.second);

        // The cache is refreshed only when the store reports at least one update, storing each
        // folder from the remapped first list under its id.
        if (count > 0) {
            for (BookmarkFolder f : (List<BookmarkFolder>) childFoldersAndNewOrder.first) {
                cache.put(f.getId(), f);
            }
        }
        return count;
    }

    //获取包括root自身以及子孙folder，子folder紧跟在父folder之后，root第一
    public final List<BookmarkFolder> collectDescendants(String root) {
        List<BookmarkFolder> folders = getAllFolders();
        // A null root or an empty folder list returns the shared immutable empty list, so callers
        // must not add to it.
        if (root == null || folders.isEmpty()) {
            return (List<BookmarkFolder>) Collections.EMPTY_LIST;
        }
        BookmarkFolder rootFolder = getFolder(root);
        if (rootFolder == null) {
            return (List<BookmarkFolder>) Collections.EMPTY_LIST;
        }
        List<BookmarkFolder> result = new ArrayList<>();
        result.add(rootFolder);
        // Each folder added to result is visited in turn, and its children are inserted right
        // after it, giving a depth-first order. Example: B and C under A, and D under B; visiting
        // A yields A,B,C, then visiting B yields A,B,D,C.
        for (int i = 0; i < result.size(); i++) {
            BookmarkFolder f = result.get(i);
            // Scanning backwards keeps the remaining indexes valid after a removal, and inserting
            // each match at i+1 leaves siblings in their list order. Removing a matched child
            // stops it being added twice.
            for (int j = folders.size() - 1; j >= 0; j--) {
                BookmarkFolder child = folders.get(j);
                if (child.getParentFolderId().equals(f.getId())) {
                    result.add(i + 1, child);
                    folders.remove(j);
                }
            }
        }
        return result;
    }

    @Override
    public BookmarkItem getItem(String url) {
        if (url == null) {
            return null;
        }
        return store.getItem(url);
    }

    @Override
    public boolean deleteItems(String... ids) {
        return ids != null && ids.length > 0 && store.deleteItems(ids);
    }

    @Override
    public boolean deleteItem(String url) {
        return url != null && store.deleteItem(url);
    }

    @Override
    public boolean saveItems(List items) {
        return items != null && items.size() > 0 && store.saveItems(items);
    }

    @Override
    public BookmarkFolder getFolder(String folderId) {
        if (folderId == null) {
            return null;
        }
        BookmarkFolder folder = cache.get(folderId);
        if (folder == null) {
            folder = store.getFolder(folderId);
            if (folder != null) {
                cache.put(folderId, folder);
            }
        }
        return folder;
    }

    @Override
    public boolean saveFolders(List folders) {
        // The store is written first. The cache gets each folder under its own id only when the
        // whole save succeeds, and a null or empty list returns false without calling the store.
        if (folders == null || folders.size() <= 0 || !store.saveFolders(folders)) {
            return false;
        }
        for (BookmarkFolder f : (List<BookmarkFolder>) folders) {
            cache.put(f.getId(), f);
        }
        return true;
    }

    @Override
    public int countItemsInFolder(String folderId) {
        return store.countItemsInFolder(folderId);
    }

    @Override
    public BookmarkFolder findOrCreateFolder(String title) {
        if (StringUtils.isEmpty(title)) {
            return null;
        }
        BookmarkFolder match = null;
        // Only folders already cached are checked, ignoring case. Because HashMap order is
        // unspecified, which of two matching titles wins is not fixed. On no match, a non-null
        // store result is cached.
        Iterator<BookmarkFolder> it = cache.values().iterator();
        while (it.hasNext()) {
            BookmarkFolder f = it.next();
            if (title.equalsIgnoreCase(f.getTitle())) {
                match = f;
                break;
            }
        }
        if (match == null) {
            match = store.findOrCreateFolder(title);
            if (match != null) {
                cache.put(match.getId(), match);
            }
        }
        return match;
    }

    @Override
    public boolean updateItem(BookmarkItem item) {
        return item != null && store.updateItem(item);
    }

    @Override
    public List getAllFolders() {
        // Once loaded, the cache answers with a fresh copy; the first call returns the store's own
        // list after caching each folder.
        if (loaded) {
            return new ArrayList(cache.values());
        }
        loaded = true;
        List folders = store.getAllFolders();
        Iterator<BookmarkFolder> it = folders.iterator();
        while (it.hasNext()) {
            BookmarkFolder f = it.next();
            cache.put(f.getId(), f);
        }
        return folders;
    }

    @Override
    public boolean moveItemToFolder(String itemId, BookmarkItem item) {
        return itemId != null && item != null && store.moveItemToFolder(itemId, item);
    }

    @Override
    public boolean clearAll() {
        if (store.clearAll()) {
            // Marking loaded with an empty map makes later folder listings return nothing without
            // querying the store.
            loaded = true;
            cache.clear();
            return true;
        }
        return false;
    }

    @Override
    public boolean updateFolder(String folderId, BookmarkFolder folder) {
        if (folderId != null && folder != null && store.updateFolder(folderId, folder)) {
            // Cached under the key passed in, not under folder's own id.
            cache.put(folderId, folder);
            return true;
        }
        return false;
    }

    @Override
    public int countFoldersIn(String parentFolderId) {
        if (parentFolderId == null) {
            return 0;
        }
        return store.countFoldersIn(parentFolderId);
    }

    @Override
    public List getItemsInFolder(String folderId) {
        if (folderId == null) {
            return Collections.EMPTY_LIST;
        }
        return store.getItemsInFolder(folderId);
    }

    @Override
    public boolean deleteFolders(String... folderIds) {
        if (folderIds == null || folderIds.length == 0) {
            return false;
        }
        // The set merges ids reached from several requested roots, such as a folder passed
        // together with its parent. Ids unknown to getFolder contribute nothing.
        Set<String> ids = new HashSet<String>();
        for (String f : folderIds) {
            List<BookmarkFolder> descendants = collectDescendants(f);
            for (BookmarkFolder f2 : descendants) {
                ids.add(f2.getId());
            }
        }
        String[] idArray = ids.toArray(new String[0]);
        // Records are removed and cache entries dropped only after deleteFolders succeeds, and its
        // result alone decides the return value.
        if (store.deleteFolders(idArray)) {
            store.deleteFolderRecords(idArray);
            for (String f3 : idArray) {
                cache.remove(f3);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean insertFolder(BookmarkFolder folder) {
        boolean success = folder != null && store.insertFolder(folder);
        if (success) {
            cache.put(folder.getId(), folder);
        }
        return success;
    }

    @Override
    public boolean containsFolder(String folderId) {
        return folderId != null && store.containsFolder(folderId);
    }

    @Override
    public BookmarkItem findItem(String itemId) {
        if (itemId == null) {
            return null;
        }
        return store.findItem(itemId);
    }

    @Override
    public List getChildFolders(String folderId) {
        if (folderId == null) {
            return Collections.EMPTY_LIST;
        }
        // With every folder loaded, children are filtered from the cache. Otherwise the store's
        // answer is cached folder by folder, but loaded stays false.
        if (loaded) {
            List<BookmarkFolder> list = new ArrayList<>();
            for (BookmarkFolder f : cache.values()) {
                if (folderId.equals(f.getParentFolderId())) {
                    list.add(f);
                }
            }
            return list;
        }
        List<BookmarkFolder> children = store.getChildFolders(folderId);
        for (BookmarkFolder f2 : children) {
            cache.put(f2.getId(), f2);
        }
        return children;
    }

    @Override
    public List getAllItems() {
        return store.getAllItems();
    }

    @Override
    public boolean hasAnyItems() {
        return store.hasAnyItems();
    }

    @Override
    public List searchItemsInFolder(String query, String searchScopeFolderId, int limit) {
        if (searchScopeFolderId == null) {
            return Collections.EMPTY_LIST;
        }
        if (BookmarkFolder.isEmptyId(searchScopeFolderId)) {
            return store.listItemsRaw(query, null, limit);
        }
        List<BookmarkFolder> list = collectDescendants(searchScopeFolderId);
        // A folder with no subfolders, or an unknown id, returns the empty list without a query.
        if (list.size() <= 1) {
            return Collections.EMPTY_LIST;
        }
        String[] folderIds = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            folderIds[i] = list.get(i).getId();
        }
        return store.listItemsRaw(query, folderIds, limit);
    }

    @Override
    public boolean deleteFolder(String folderId) {
        if (folderId == null) {
            return false;
        }
        // When all folders are loaded, an id missing from the cache returns false without a store
        // call. Otherwise the folder and its descendants go through deleteFolders.
        if (loaded && !cache.containsKey(folderId)) {
            return false;
        }
        return deleteFolders(folderId);
    }

    @Override
    public Map countByFolder(String... ids) {
        // Merges subfolder counts and item counts into one total per folder. Empty subfolder
        // counts return the item map as is; otherwise item counts are added into the subfolder
        // map, so subfolders {a=2} and items {a=3, b=1} give {a=5, b=1}.
        Map subfolder = store.countSubfolders(ids);
        Map item = store.countByFolder(ids);
        if (subfolder.isEmpty()) {
            return item;
        }
        if (!item.isEmpty()) {
            for (Map.Entry<String, Integer> f : (Set<Map.Entry>) item.entrySet()) {
                String folderId = f.getKey();
                Integer subfolderCount = (Integer) subfolder.get(folderId);
		int total = subfolderCount == null ? f.getValue().intValue() : subfolderCount.intValue() + (f.getValue().intValue());
                subfolder.put(folderId, Integer.valueOf(total));
            }
        }
        return subfolder;
    }

    @Override
    public List listItemsInFolder(String excerptQuery, String folderId, int limit) {
        if (folderId == null) {
            return Collections.EMPTY_LIST;
        }
        if (BookmarkFolder.isEmptyId(folderId)) {
            return store.queryItemsRaw(excerptQuery, null, limit);
        }
        List<BookmarkFolder> collectDescendants = collectDescendants(folderId);
        // Unlike searchItemsInFolder, a scope holding only the folder itself is still queried;
        // only an unknown id gives the empty list.
        if (collectDescendants.size() <= 0) {
            return Collections.EMPTY_LIST;
        }
        String[] folderIds = new String[collectDescendants.size()];
        for (int index = 0; index < collectDescendants.size(); ++index) {
            folderIds[index] = collectDescendants.get(index).getId();
        }
        return store.queryItemsRaw(excerptQuery, folderIds, limit);
    }
}
