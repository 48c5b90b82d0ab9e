/*
 * Tells DiffUtil whether an old row and a new row are the same entry and whether that entry's
 * contents changed. HttpCall rows are matched by title and CancellableTask rows by name, and both
 * are then compared in full with equals. Every other row type falls back to the parent
 * ItemDiffCallback.
 */
package app.script3;

import java.util.List;

import app.list.ItemDiffCallback;

import app.util.ObjectUtils;

public class ListDiffCallback extends ItemDiffCallback {
    public ListDiffCallback(List oldItems, List newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object oldItem = this.oldItems.get(oldPosition);
        Object newItem = this.newItems.get(newPosition);
        // Rows of different classes never match. This check must stay first, or the casts of newItem
        // below could fail.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof HttpCall) {
            // A matching title counts as the same row even if other fields differ.
            // areContentsTheSame then decides whether the row needs rebinding.
            return ObjectUtils.equalsSafe(((HttpCall) oldItem).getTitle(), ((HttpCall) newItem).getTitle());
        }
        if (oldItem instanceof CancellableTask) {
            return ObjectUtils.equalsSafe(((CancellableTask) oldItem).getName(), ((CancellableTask) newItem).getName());
        }
        return super.areItemsTheSame(oldPosition, newPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        Object oldItem = this.oldItems.get(oldPosition);
        Object newItem = this.newItems.get(newPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof HttpCall) {
            return oldItem.equals(newItem);
        }
        if (oldItem instanceof CancellableTask) {
            return oldItem.equals(newItem);
        }
        // Row types this class does not know, such as headers and list items, are left to the
        // parent's comparison.
        return super.areContentsTheSame(oldPosition, newPosition);
    }
}
