/*
 * Declares the storage operations beneath the caching repository, mostly with raw List and Map
 * types that callers cast to folder or item lists. Besides the calls the repository mirrors one
 * for one, it adds raw item queries, folder record deletion, batch order updates and per-folder
 * counts.
 */
package app.bookmark3;

import java.util.List;
import java.util.Map;

public interface BookmarkStore {
    /**
     * The repository passes null folder ids when the scope is the root id, and otherwise a folder
     * together with all its descendants.
     */
    List queryItemsRaw(String query, String[] folderIds, int limit);

    boolean deleteFolderRecords(String... ids);

    BookmarkItem getItem(String url);

    boolean deleteItems(String... ids);

    boolean deleteItem(String url);

    boolean saveItems(List items);

    BookmarkFolder getFolder(String folderId);

    boolean saveFolders(List folders);

    int countItemsInFolder(String folderId);

    BookmarkFolder findOrCreateFolder(String title);

    boolean updateItem(BookmarkItem item);

    List getAllFolders();

    boolean moveItemToFolder(String itemId, BookmarkItem item);

    boolean clearAll();

    boolean updateFolder(String folderId, BookmarkFolder folder);

    int countFoldersIn(String parentFolderId);

    List getItemsInFolder(String folderId);

    boolean deleteFolders(String... ids);

    boolean insertFolder(BookmarkFolder folder);

    boolean containsFolder(String folderId);

    BookmarkItem findItem(String itemId);

    List getChildFolders(String folderId);

    List getAllItems();

    boolean hasAnyItems();

    Map countSubfolders(String... folderIds);

    int updateFolderOrders(List folders,List orders);

    Map<String,Integer> countByFolder(String... folderIds);

    List listItemsRaw(String query, String[] folderIds, int limit);
}
