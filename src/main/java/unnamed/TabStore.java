/*
 * Declares a HistoryItem list store with bulk replace, move, removal, lookup by index, item or
 * URL, and a capped URL query.
 */
package unnamed;

import app.model.HistoryItem;
import java.util.List;

public interface TabStore {

    void setAll(List items, boolean wasActive);

    void move(int fromIndex, int toIndex);

    List getAll();

    void removeAt(int index);

    int indexOf(HistoryItem item);

    HistoryItem get(int index);

    HistoryItem findByUrl(String url);

    List queryByUrl(String keyword, int maxResults);
}
