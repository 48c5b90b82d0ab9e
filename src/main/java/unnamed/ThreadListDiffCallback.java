/*
 * DiffUtil callback over two list snapshots. Items of different classes never match. CopilotThread
 * items are the same item when their ids match and unchanged when updatedAt, name and preview all
 * match, while other items use equals for both checks.
 */
package unnamed;

import app.chat.CopilotThread;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

public class ThreadListDiffCallback extends DiffUtil.Callback {

    public final List oldList;
    public final List newList;

    public ThreadListDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        Object oldItem = this.oldList.get(oldPosition);
        Object newItem = this.newList.get(newPosition);

        // getClass on a null item throws, so neither list may contain null.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }

        if (oldItem instanceof CopilotThread) {
            CopilotThread oldThread = (CopilotThread) oldItem;
            CopilotThread newThread = (CopilotThread) newItem;
            // Other CopilotThread fields are ignored, so a change only there is reported as
            // unchanged.
            return oldThread.getUpdatedAt() == newThread.getUpdatedAt()
                    && Objects.equals(oldThread.getName(), newThread.getName())
                    && Objects.equals(oldThread.getPreview(), newThread.getPreview());
        }

        // Same equals check as areItemsTheSame, so for non-thread items identity and contents
        // coincide.
        return this.oldList.get(oldPosition).equals(this.newList.get(newPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object oldItem = this.oldList.get(oldPosition);
        Object newItem = this.newList.get(newPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }

        if (oldItem instanceof CopilotThread) {
            return Objects.equals(((CopilotThread) oldItem).getId(), ((CopilotThread) newItem).getId());
        }

        return oldItem.equals(newItem);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldList.get(oldItemPosition);
        Object newItem = this.newList.get(newItemPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        }

        // A fresh non-null payload for any same-class change, which DiffUtil forwards to the
        // adapter's payload bind.
        return new Object();
    }

    @Override
    public int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public int getOldListSize () {
        return this.oldList.size();
    }
}
