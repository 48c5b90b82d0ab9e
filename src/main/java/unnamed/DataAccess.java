/*
 * Declares storage operations over named entries: existence checks, and reading, updating and
 * removing BookmarkItem entries. It also covers listing and querying entries by key, prefix or
 * page, storing and deleting BookmarkEditEvent records, and row counts. Further methods copy state
 * between BookmarkSnapshot objects and report whether the store is ready and open. Only signatures
 * are given, so null handling and the meaning of each boolean return are left to implementations.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface DataAccess {
    boolean exists(String key);
    BookmarkSnapshot getStore();
    BookmarkItem getEntry(String key);
    boolean updateEntry(String key, BookmarkItem entry);
    boolean updateValue(String key, String value);
    boolean removeEntry(BookmarkItem entry);
    boolean removeNamed(String... key);
    boolean existsAny(String... key);
    List listNames();
    BookmarkItem findEntry(String key);
    List listAll();
    List listForKey(String key);
    List listByPrefix(String key);
    List queryEntries(String key, String[] entries, int value);
    List queryEntriesPage(String key, String[] entries, int value);
    boolean deleteAllNamed(String... key);

    Map getMapForNames(String... key);

    Map getMapByNames(String... key);

    boolean removeRecords(List keys);
    BookmarkEditEvent getRecord(String key);
    boolean insertRecord(String name, BookmarkEditEvent entity);
    boolean deleteRecord(BookmarkEditEvent entity);
    int countRows(String value);
    boolean removeAll(List keys);
    BookmarkEditEvent findRecord(String key);
    int countByName(String key);
    void copyState(BookmarkSnapshot store, BookmarkSnapshot store1, String argString1, String argString2);
    int countIntersection(List first, List second);

    boolean isReady();
    public boolean isOpen();
}
