/*
 * Compares two snapshots of a mixed-type list for DiffUtil. Items of different classes never
 * match. Labeled items match by id and count as unchanged when their labels match, and all other
 * items rely on equals for both checks.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * 比较新旧列表数据，供 DiffUtil 计算差异
 */
public class ListDiffCallback extends DiffUtil.Callback {

    public final List oldList, newList;

    public ListDiffCallback(List oldItems, List newItems) {
        oldList = oldItems;
        newList = newItems;
    }

    @Override
    public boolean areContentsTheSame(int itemPosition, int newItemPosition) {
        final Object oldItem = oldList.get(itemPosition);
        final Object newItem = newList.get(newItemPosition);
        // Checking the class first keeps the Labeled casts below valid, since both items then have
        // the same type.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof Labeled) {
            return Objects.equals(((Labeled) oldItem).getLabel(), ((Labeled) newItem).getLabel());
        } else {
            return oldList.get(itemPosition).equals(newList.get(newItemPosition));
        }
    }

    @Override
    public boolean areItemsTheSame(int itemPosition, int newItemPosition) {
        final Object oldItem = oldList.get(itemPosition);
        final Object newItem = newList.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof Labeled) {
            // Identity for Labeled items is the id, so a relabeled item becomes an update in place
            // rather than a remove and an insert.
            return Objects.equals(((Labeled) oldItem).getId(), ((Labeled) newItem).getId());
        } else {
            return oldItem.equals(newItem);
        }
    }

    @Override
    public Object getChangePayload(int itemPosition, int newItemPosition) {
        final Object oldItem = oldList.get(itemPosition);
        final Object newItem = newList.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        }
        // Any non-null payload for same-class items lets the default item animator rebind the
        // existing holder instead of cross-fading it.
        return new Object();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
