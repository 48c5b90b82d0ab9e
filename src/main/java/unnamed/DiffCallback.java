/*
 * Compares an old and a new item list for a RecyclerView diff; both lists are kept by reference,
 * not copied. b decides whether two positions hold the same item, a whether they are fully equal,
 * c gives a change marker, and d and e report the new and old sizes.
 */
package unnamed;

import java.util.List;

public class DiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

    public final List oldItems;

    public final List newItems;

    public DiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        // Items of different classes never match. ActionItem3 items match by id alone, so an
        // edited entry with the same id counts as the same row. Any two MessageException items
        // match, and other types fall back to equals.
        if (oldItem.getClass() != newItem.getClass()) return false;

        if (oldItem instanceof ActionItem3) {
            return ((ActionItem3)oldItem).getId() == ((ActionItem3)newItem).getId();
        } else if (oldItem instanceof MessageException) {
            return true;
        } else {
            return oldItem.equals(newItem);
        }
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Full equality of the two elements, called on the old element, so old-list elements must
        // be non-null.
        return oldItems.get(oldItemPosition)
                .equals(newItems.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        }

        // Any pair of the same class gets a fresh non-null object, so every change between
        // same-class items carries a marker; different classes get null.
        return new Object();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
