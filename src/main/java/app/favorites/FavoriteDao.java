/*
 * Defines the favorites store: lookups and deletes by url or id, full listing, bulk and single
 * saves, text search, and reordering by position.
 */
package app.favorites;

import app.model.HistoryItem;

import java.util.List;

public interface FavoriteDao {

    HistoryItem getByUrl(String url);

    void deleteByUrl(String url);

    void deleteById(int sid);

    HistoryItem getById(int id);

    List getAll();

    void saveAll(List all);

    void deleteAll();

    List search(String text, int limit);

    int save(HistoryItem favor);

    void move(int from, int to);

}
