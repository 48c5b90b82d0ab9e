/*
 * Storage contract that hands out untyped Lists and HistoryItem records without showing callers
 * which source serves each call.
 */
package app.store;

import app.model.HistoryItem;
import app.settings3.SettingsDao;

import java.util.List;

public interface DataStore {

    HistoryItem getEntry(String url);

    void removeEntry(String url);

    void reset();

    void deletePage(int id);

    void storeValue(String url);

    HistoryItem findEntry(int id);

    void putIds(int... ids);

    List listPages();

    List listValues();

    void savePages(List pages);

    List listValuesFor(int pageId);

    List queryValues(String keyword, int limit);

    /**
     * CompositeDataStore answers this through HistoryDao.deleteSince, so it is not a pure read.
     */
    int countSince(long cutOff);

    void prune();

    List queryPages(String keyword, int limit);

    void releaseValue(int id);

    List pageRange(int offset, int limit);

    List allValues();

    /**
     * In CompositeDataStore this saves the entry and returns the result of save.
     */
    int indexOfEntry(HistoryItem entry);

    void replaceValue(String newValue, String oldValue);

    List listBackups();

    List listSessions();

    void flushValues();

    int countMatches(List values);

    void updatePage(int oldId, int newId);

    SettingsDao getDataSource();
}
