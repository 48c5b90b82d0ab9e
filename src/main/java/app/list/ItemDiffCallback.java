/*
 * Tells DiffUtil how to compare two snapshots of mixed list entries. Identity comes from the type
 * plus the id for ListItem and TextItem, the type alone for headers, and equals otherwise. Content
 * sameness is equals, and any same-class pair gets a non-null payload.
 */
package app.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ItemDiffCallback extends DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;

    public ItemDiffCallback(List oldItems, List newItems) {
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
        // Both lists must hold no nulls, because equals is called on the old element.
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        // Items of different classes are never the same item, which also keeps the casts below
        // valid.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }

        if (oldItem instanceof ListItem) {
            return ((ListItem) oldItem).getId() == ((ListItem) newItem).getId();
        }

        if (oldItem instanceof TextItem) {
            return ((TextItem) oldItem).getItemId() == ((TextItem) newItem).getItemId();
        }

        if (oldItem instanceof HeaderItem) {
            // Any two headers count as the same item, so a changed title shows up as a content
            // change rather than a removal and insertion.
            return true;
        }

        return oldItem.equals(newItem);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        } else {
            // A fresh non-null payload lets RecyclerView rebind the existing holder in place
            // instead of running a full change animation.
            return new Object();
        }
    }
}
