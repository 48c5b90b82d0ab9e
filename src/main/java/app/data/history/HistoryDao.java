/*
 * Declares the history store's operations: saving one or many URL and title entries, reading
 * entries back whole, by page, by recent count or by keyword, counting visits per time range, and
 * deleting by id, URL, timestamp or everything.
 */
package app.data.history;

import java.util.List;

import unnamed.Pair2;

import app.model.HistoryItem;

public interface HistoryDao {
    void deleteByUrl(String url);

    void deleteByIds(int... ids);

    List<Pair2<Long, Integer>> getVisitCounts();

    List<HistoryItem> getRecent(int limit);

    List<HistoryItem> search(String keyword, int limit);

    int deleteSince(long timestamp);

    void deleteById(int id);

    List<HistoryItem> getPage(int offset, int limit);

    List<HistoryItem> getAll();

    void save(String url, String title);

    void clearAll();

    int saveAll(List<HistoryItem> items);
}
