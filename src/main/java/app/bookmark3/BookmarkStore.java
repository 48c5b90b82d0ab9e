package app.bookmark3;

import java.util.List;
import java.util.Map;

/**
 * Storage layer behind CachedBookmarkRepository; untyped lists hold BookmarkItem or
 * BookmarkFolder.
 */
public interface BookmarkStore {
    List queryItemsRaw(String query, String[] folderIds, int order);

    /**
     * The repository calls this only after deleteFolders succeeds, with the same ids.
     */
    boolean deleteFolderRecords(String... string);

    BookmarkItem getItem(String fromItemId);

    boolean deleteItems(String... string);

    boolean deleteItem(String fromItemId);

    boolean saveItems(List _items);

    BookmarkFolder getFolder(String FolderId);

    boolean saveFolders(List _folders);

    int countItemsInFolder(String invasionHandle2);

    BookmarkFolder findOrCreateFolder(String FolderTitle);

    boolean updateItem(BookmarkItem deletedItem);

    List getAllFolders();

    boolean moveItemToFolder(String invasionHandle2, BookmarkItem it);

    boolean clearAll();

    boolean updateFolder(String parentFolderId, BookmarkFolder folder2);

    int countFoldersIn(String parentFolderId);

    List getItemsInFolder(String childFolderId);

    boolean deleteFolders(String... string);

    boolean insertFolder(BookmarkFolder parentFolder);

    boolean containsFolder(String folderId);

    BookmarkItem findItem(String contextItemId);

    List getChildFolders(String oldFolderId);

    List getAllItems();

    boolean hasAnyItems();

    Map countSubfolders(String... _ids);

    /**
     * Folders and orders are matched by list position; a positive result makes the repository
     * refresh its cache.
     */
    int updateFolderOrders(List folders,List orders);

    Map<String,Integer> countByFolder(String... folderIds);

    List listItemsRaw(String itemId, String[] strs, int itemsLimit);
}
