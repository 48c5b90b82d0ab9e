/*
 * Tells DiffUtil how two snapshots of a choice list differ, with rules chosen by item type. Items
 * of different classes never match. LinkItem entries match one another and differ only by title,
 * SelectableItem entries match by the wrapped suggestion's id and differ by selection flag or
 * name, and anything else falls back to equals. DiffUtil asks areItemsTheSame first, calls
 * areContentsTheSame only for matching pairs, and then calls getChangePayload for the pairs whose
 * contents differ.
 */
package app.feed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import app.chat.CopilotSuggestion;
import app.util.ObjectUtils;

/**
 * Diff callback for lists that mix LinkItem, SelectableItem and other items. Both lists are
 * kept by reference, so neither may change while DiffUtil runs.
 */
public class ChoiceItemDiffCallback extends DiffUtil.Callback {
    public final List<?> newItems;
    public final List<?> oldItems;

    public ChoiceItemDiffCallback(List<?> oldItems, List<?> newItems) {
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
        if (oldItem instanceof LinkItem) {
            // A LinkItem is redrawn only when its title changes; every other field is
            // ignored here.
            return ObjectUtils.equalsSafe(((LinkItem) oldItem).getTitle(), ((LinkItem) newItem).getTitle());
        } else if (!(oldItem instanceof SelectableItem)) {
            // Other types rely on their own equals for both identity and contents, so an item
            // without a custom equals only ever equals itself.
            return this.oldItems.get(oldItemPosition).equals(this.newItems.get(newItemPosition));
        } else {
            SelectableItem<CopilotSuggestion> selectableItem = (SelectableItem<CopilotSuggestion>) oldItem;
            SelectableItem<CopilotSuggestion> selectableItem2 = (SelectableItem<CopilotSuggestion>) newItem;
            // Example: the same suggestion toggled from unselected to selected matches by id in
            // areItemsTheSame but fails here, so its row is rebound in place instead of being
            // removed and reinserted.
            return selectableItem.isSelected() == selectableItem2.isSelected() && ObjectUtils.equalsSafe(selectableItem.getItem().getName(), selectableItem2.getItem().getName());
        }
    }

    @Override // androidx.recyclerview.widget.DiffUtil.Callback
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldItems.get(oldItemPosition);
        Object newItem = this.newItems.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }
        if (oldItem instanceof LinkItem) {
            // Any two LinkItem entries count as the same item, whatever their ids.
            return true;
        }
        if (!(oldItem instanceof SelectableItem)) {
            return oldItem.equals(newItem);
        }
        return ObjectUtils.equalsSafe(((SelectableItem<CopilotSuggestion>) oldItem).getItem().getId(), ((SelectableItem<CopilotSuggestion>) newItem).getItem().getId());
    }

    @Override // androidx.recyclerview.widget.DiffUtil.Callback
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldItems.get(oldItemPosition);
        Object newItem = this.newItems.get(newItemPosition);
        if (oldItem.getClass() != newItem.getClass()) {
            return null;
        }
        // Same-class pairs get a new placeholder object, which DiffUtil passes to the adapter as
        // the change payload, so the bind call sees a non-empty payload list.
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
