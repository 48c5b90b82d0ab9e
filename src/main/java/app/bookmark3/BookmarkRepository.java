/*
 * Declares the bookmark operations the app uses: item lookup, saving, moving and deletion; folder
 * lookup, creation, reordering and deletion; and counting and searching by folder scope.
 * CachedBookmarkRepository implements it over a BookmarkStore.
 */
package app.bookmark3;

import java.util.List;
import java.util.Map;

import unnamed.Pair2;

public interface BookmarkRepository {

    /**
     * The pair's first element is the list of folders and its second their new orders; the shown
     * implementation returns the store's update count, or -1 for a null pair.
     */
    int moveFolders(Pair2 childFoldersAndNewOrder);

    BookmarkItem getItem(String url);

    boolean deleteItems(String... itemIds);

    boolean deleteItem(String url);

    boolean saveItems(List<BookmarkItem> items);

    BookmarkFolder getFolder(String folderId);

    boolean saveFolders(List<BookmarkFolder> folders);

    int countItemsInFolder(String folderId);

    BookmarkFolder findOrCreateFolder(String title);

    boolean updateItem(BookmarkItem item);

    List<BookmarkFolder> getAllFolders();

    boolean moveItemToFolder(String itemId, BookmarkItem item);

    boolean clearAll();

    boolean updateFolder(String folderId, BookmarkFolder editedFolder);

    int countFoldersIn(String folderId);

    List<BookmarkItem> getItemsInFolder(String folderId);

    boolean deleteFolders(String... ids);

    boolean insertFolder(BookmarkFolder folder);

    boolean containsFolder(String folderId);

    BookmarkItem findItem(String id);

    List<BookmarkFolder> getChildFolders(String folderId);

    List<BookmarkItem> getAllItems();

    boolean hasAnyItems();

    List<BookmarkFolder> searchItemsInFolder(String query, String loadFolderId, int folderSearchLimit);

    boolean deleteFolder(String folderId);

    Map<String, Integer> countByFolder(String... ids);

    List<BookmarkItem> listItemsInFolder(String excerptQuery, String folderId, int limit);

}
