/*
 * DiffUtil callback that matches entries of two string lists by equal text. Because
 * areContentsTheSame always returns true, DiffUtil reports only inserts, removals and moves and
 * never asks for the change payload.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ListDiffCallback2 extends DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;

    public ListDiffCallback2(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return true;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Both entries are cast to String, so a list holding any other type throws
        // ClassCastException, and a null old entry throws NullPointerException.
        return ((String) oldItems.get(oldItemPosition)).equals((String) newItems.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return new Object();
    }
}
