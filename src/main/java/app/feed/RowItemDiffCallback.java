/*
 * Tells DiffUtil how two snapshots of a thread list differ. CopilotThread entries are the same
 * item when their ids are equal, and unchanged when update time, name and preview all agree. Other
 * types use equals for both checks, and entries of different classes never match. getChangePayload
 * hands back a new object for same-class pairs, so changes arrive as payload binds.
 */
package app.feed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import app.chat.CopilotThread;

import app.util.ObjectUtils;

public class RowItemDiffCallback extends DiffUtil.Callback {
    public final List<?> newItems;
    public final List<?> oldItems;

    public RowItemDiffCallback(List<?> oldItems, List<?> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override // androidx.recyclerview.widget.DiffUtil.Callback
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldItems.get(oldItemPosition);
        Object newItem = this.newItems.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof CopilotThread) {
            CopilotThread copilotThread = (CopilotThread) oldItem;
            CopilotThread copilotThread2 = (CopilotThread) newItem;
            // Example: a thread whose preview text changes while it keeps its id and update time
            // stays in place and is rebound, while a thread with a new id is treated as a
            // different row.
            return copilotThread.getUpdatedAt() == copilotThread2.getUpdatedAt() && ObjectUtils.equalsSafe(copilotThread.getName(), copilotThread2.getName()) && ObjectUtils.equalsSafe(copilotThread.getPreview(), copilotThread2.getPreview());
        }
        // Non-thread items need a meaningful equals, since it decides contents here and identity
        // in areItemsTheSame.
        return this.oldItems.get(oldItemPosition).equals(this.newItems.get(newItemPosition));
    }

    @Override // androidx.recyclerview.widget.DiffUtil.Callback
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldItems.get(oldItemPosition);
        Object newItem = this.newItems.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof CopilotThread) {
            return ObjectUtils.equalsSafe(((CopilotThread) oldItem).getId(), ((CopilotThread) newItem).getId());
        }
        return oldItem.equals(newItem);
    }

    @Override // androidx.recyclerview.widget.DiffUtil.Callback
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldItems.get(oldItemPosition);
        Object newItem = this.newItems.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        }
        return new Object();
    }

    @Override // androidx.recyclerview.widget.DiffUtil.Callback
    public int getNewListSize() {
        return this.newItems.size();
    }

    @Override // androidx.recyclerview.widget.DiffUtil.Callback
    public int getOldListSize() {
        return this.oldItems.size();
    }
}
