package app.bookmark.edit;

import java.util.List;

import app.list.ItemDiffCallback;

/**
 * Diffs folder lists: FolderNode rows are the same item when they show the same folder, and the
 * one trailing FolderItem row is the same item in both lists. Contents compare by equals.
 */
public class FolderDiffCallback extends ItemDiffCallback {

    public FolderDiffCallback(List oldItems, List newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);
        if (oldItem instanceof FolderNode && newItem instanceof FolderNode) {
            return ((FolderNode) oldItem).getFolder().getId().equals(((FolderNode) newItem).getFolder().getId());
        }
        if (oldItem instanceof FolderItem && newItem instanceof FolderItem) {
            return true;
        }
        return super.areItemsTheSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);
        if (oldItem instanceof FolderItem && newItem instanceof FolderItem) {
            return ((FolderItem) oldItem).getTitle().equals(((FolderItem) newItem).getTitle());
        }
        return super.areContentsTheSame(oldItemPosition, newItemPosition);
    }
}
