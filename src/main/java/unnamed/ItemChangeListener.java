/*
 * Callback contract for changes to an indexed item list: single inserts, removals, moves, and
 * replacement of the whole list.
 */
package unnamed;

import java.util.List;

public interface ItemChangeListener {
    void onItemInserted(int index, Object item);

    void onItemRemoved(int index, Object item);

    void onItemMoved(int fromIndex, Object fromItem, Object toItem);

    void onListReplaced(List items);
}
