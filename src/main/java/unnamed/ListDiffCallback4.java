/*
 * Compares an old and a new item list position by position. e and d report the two sizes, and a
 * compares two items with equals. b treats items of different classes as different and compares
 * BookmarkFolderWrapper items only by folder id. c returns null when the classes differ.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public class ListDiffCallback4 extends androidx.recyclerview.widget.DiffUtil.Callback {
    public final List oldItems;
    public final List newItems;

    public ListDiffCallback4(List oldList, List newList) {
        oldItems = oldList;
        newItems = newList;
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
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        // The class check comes first so the casts below never see a mismatched pair; two wrappers
        // with the same folder id count as matching even if their other fields changed.
        if ((oldItem.getClass() != newItem.getClass())) {
            return false;
        }

        if (oldItem instanceof BookmarkFolderWrapper) {
            final String id1 = ((BookmarkFolderWrapper) oldItem).getFolder().getId();
            final String id2 = ((BookmarkFolderWrapper) newItem).getFolder().getId();
            return Objects.equals(id1, id2);
        }

        return oldItem.equals(newItem);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        }

        return new Object();
    }
}
