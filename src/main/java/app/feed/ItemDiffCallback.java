/*
 * Tells DiffUtil how two item lists relate, holding both lists as given. Entries of different
 * classes never match. TextItem entries are matched by id and compared by text, while other
 * entries use equals for both checks. getChangePayload returns null for TextItem pairs and a plain
 * Object for others.
 */
package app.feed;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import app.util.ObjectUtils;

public class ItemDiffCallback extends DiffUtil.Callback {

    public final List oldItems;
    public final List newItems;

    public ItemDiffCallback(List old, List news) {
        this.oldItems = old;
        this.newItems = news;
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
    public boolean areContentsTheSame(int oldIndex, int newIndex) {
        Object oldI = oldItems.get(oldIndex);
        Object newI = newItems.get(newIndex);

        // A class mismatch fails every check: a SimpleTextItem and an EditableTextItem with the
        // same id and text still count as different rows.
        if (oldI.getClass() != newI.getClass()) return false;

        if (oldI instanceof TextItem) {
            return ObjectUtils.equalsSafe(((TextItem) oldI).getText(), ((TextItem) newI).getText());
        }
        // For non-TextItem entries, identity and contents use the same equals, so any pair
        // accepted by areItemsTheSame also has equal contents.
        return oldItems.get(oldIndex).equals(newItems.get(newIndex));
    }

    @Override
    public boolean areItemsTheSame(int oldIndex, int newIndex) {
        Object oldI = oldItems.get(oldIndex);
        Object newI = newItems.get(newIndex);

        if (oldI.getClass() != newI.getClass()) return false;

        if (oldI instanceof TextItem) {
            // Matching by id lets a row whose text changed keep its place, and only its contents
            // are reported as changed.
            return ObjectUtils.equalsSafe(((TextItem) oldI).getId(), ((TextItem) newI).getId());
        }
        return oldI.equals(newI);
    }

    @Override
    public Object getChangePayload(int oldIndex, int newIndex) {
        Object oldI = oldItems.get(oldIndex);
        Object newI = newItems.get(newIndex);

        if (oldI.getClass() != newI.getClass()) return null;
        // A TextItem reaching here has new text, so it gets a full rebind.
        if (oldI instanceof TextItem) return null;
        return new Object();
    }
}
