package app.script3;

import java.util.List;

import app.list.ItemDiffCallback;

import app.util.ObjectUtils;

/**
 * HttpCall and CancellableTask rows get their own matching rules here; all other row types fall
 * back to ItemDiffCallback.
 */
public class ListDiffCallback extends ItemDiffCallback {
    public ListDiffCallback(List list, List list2) {
        super(list, list2);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        Object obj = this.oldItems.get(oldPosition);
        Object obj2 = this.newItems.get(newPosition);
        // Rows of different classes never match. This check must stay first, or the casts of obj2
        // below could fail.
        if (obj.getClass() != obj2.getClass()) {
            return false;
        }
        // The same entry is recognised by title (or name), so an edited pattern shows as a change,
        // not a remove plus insert.
        if (obj instanceof HttpCall) {
            return ObjectUtils.equalsSafe(((HttpCall) obj).getTitle(), ((HttpCall) obj2).getTitle());
        }
        if (obj instanceof CancellableTask) {
            return ObjectUtils.equalsSafe(((CancellableTask) obj).getName(), ((CancellableTask) obj2).getName());
        }
        return super.areItemsTheSame(oldPosition, newPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        Object obj = this.oldItems.get(oldPosition);
        Object obj2 = this.newItems.get(newPosition);
        if (obj.getClass() != obj2.getClass()) {
            return false;
        }
        // Here the whole object must be equal.
        if (obj instanceof HttpCall) {
            return obj.equals(obj2);
        }
        if (obj instanceof CancellableTask) {
            return obj.equals(obj2);
        }
        return super.areContentsTheSame(oldPosition, newPosition);
    }
}
