/*
 * Implements DataStore by forwarding each call to one of five injected sources and keeps no state
 * of its own. pageSource serves the entry and page calls, valueSource the value calls along with
 * the id, range and count calls, sessionSource handles reset and listSessions, listSource supplies
 * listBackups, and dataSource is handed out directly. Results and exceptions pass straight through
 * from the sources.
 */
package app.store;

import app.bookmarks.BookmarkStore;
import app.data.history.HistoryDao;
import app.favorites.FavoriteDao;
import app.model.HistoryItem;
import app.settings3.SettingsDao;
import unnamed.AddonRepository;

import java.util.List;

public class CompositeDataStore implements DataStore {
    public final BookmarkStore listSource;
    public final HistoryDao valueSource;
    public final FavoriteDao pageSource;
    public final AddonRepository sessionSource;
    public final SettingsDao dataSource;

    public CompositeDataStore(BookmarkStore listSource, HistoryDao valueSource, FavoriteDao pageSource, AddonRepository sessionSource, SettingsDao dataSource) {
        this.listSource = listSource;
        this.valueSource = valueSource;
        this.pageSource = pageSource;
        this.sessionSource = sessionSource;
        this.dataSource = dataSource;
    }

    @Override
    public HistoryItem getEntry(String url) {
        return this.pageSource.getByUrl(url);
    }

    @Override
    public void removeEntry(String url) {
        this.pageSource.deleteByUrl(url);
    }

    @Override
    public void reset() {
        // Only sessionSource is cleared; page and value data stay in place.
        this.sessionSource.clear();
    }

    @Override
    public void deletePage(int id) {
        this.pageSource.deleteById(id);
    }

    @Override
    public void storeValue(String url) {
        // Deletes the history rows for url through valueSource; nothing is written.
        this.valueSource.deleteByUrl(url);
    }

    @Override
    public HistoryItem findEntry(int id) {
        return this.pageSource.getById(id);
    }

    @Override
    public void putIds(int... ids) {
        // The ids go on as one array to deleteByIds; a call with no arguments passes an empty
        // array.
        this.valueSource.deleteByIds(ids);
    }

    @Override
    public List listPages() {
        return this.pageSource.getAll();
    }

    @Override
    public List listValues() {
        // Returns the visit counts from the history source rather than its raw rows.
        return this.valueSource.getVisitCounts();
    }

    @Override
    public void savePages(List pages) {
        this.pageSource.saveAll(pages);
    }

    @Override
    public List listValuesFor(int pageId) {
        return this.valueSource.getRecent(pageId);
    }

    @Override
    public List queryValues(String keyword, int limit) {
        return this.valueSource.search(keyword, limit);
    }

    @Override
    public int countSince(long cutOff) {
        // The result comes from deleteSince, not from a read-only query, so do not call this just
        // to count.
        return this.valueSource.deleteSince(cutOff);
    }

    @Override
    public void prune() {
        // Empties pageSource through deleteAll; valueSource is left untouched.
        this.pageSource.deleteAll();
    }

    @Override
    public List queryPages(String keyword, int limit) {
        return this.pageSource.search(keyword, limit);
    }

    @Override
    public void releaseValue(int id) {
        this.valueSource.deleteById(id);
    }

    @Override
    public List pageRange(int offset, int limit) {
        return this.valueSource.getPage(offset, limit);
    }

    @Override
    public List allValues() {
        return this.valueSource.getAll();
    }

    @Override
    public int indexOfEntry(HistoryItem entry) {
        // Saves the entry through pageSource and returns the int that save gives back.
        return this.pageSource.save(entry);
    }

    @Override
    public void replaceValue(String newValue, String oldValue) {
        this.valueSource.save(newValue, oldValue);
    }

    @Override
    public List listBackups() {
        return this.listSource.getBookmarks();
    }

    @Override
    public List listSessions() {
        return this.sessionSource.getAddons();
    }

    @Override
    public void flushValues() {
        this.valueSource.clearAll();
    }

    @Override
    public int countMatches(List values) {
        // Returns the int from saveAll, so the list gets saved and not just compared.
        return this.valueSource.saveAll(values);
    }

    @Override
    public void updatePage(int oldId, int newId) {
        this.pageSource.move(oldId, newId);
    }

    @Override
    public SettingsDao getDataSource() {
        // Hands out the injected SettingsDao itself rather than a wrapped view.
        return this.dataSource;
    }
}
