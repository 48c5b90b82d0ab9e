/*
 * Keeps a set of selected integer positions plus an active flag, and reports changes to an
 * optional Listener. Callers can add or remove positions one at a time, by range or from an array.
 * Each bulk call, and each real change made through setSelected, reports the new count through
 * onCountChanged. setActive reports mode changes through onActiveChanged and drops every position
 * when the mode is switched off. move keeps the stored positions in step when a list item is moved
 * elsewhere, and toArray hands the positions out as a plain int array.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class SelectionSet {

    public interface Listener {
        void onCountChanged(int count);
        void onActiveChanged(boolean active);
    }

    public boolean active = false;
    /**
     * Raw set of boxed Integer positions, so adding a duplicate or removing an absent position
     * changes nothing.
     */
    public final HashSet selected = new HashSet();
    public Listener listener = null;

    public int getSize() {
        return selected.size();
    }

    /**
     * Copies the set into an int array in the set's iteration order, or sorted when asked: {3, 1,
     * 7} sorts to [1, 3, 7] and the swap loop turns it into [7, 3, 1].
     */
    public int[] toArray(boolean sort) {
        int i = 0;
        int[] result = new int[selected.size()];
        Iterator iter = selected.iterator();
        while (iter.hasNext()) {
            result[i] = (Integer)iter.next();
            i++;
        }

        if (sort) {
            Arrays.sort(result);

            // Sorted positions are returned in descending order
            for (int right = 0, left = result.length - 1; right < left; right++, left--) {
                int temp = result[right];
                result[right] = result[left];
                result[left] = temp;
            }
        }

        return result;
    }

    public boolean isActive() {
        return active;
    }

    public boolean contains(int index) {
        return selected.contains(index);
    }

    // Shifts the selected positions after an item moved from oldPos to newPos
    public void move(int oldPos, int newPos) {
        // Nothing shifts when the item stays put or when nothing is selected.
        if (oldPos == newPos || selected.isEmpty()) {
            return;
        }

        // This local array shadows the field, so the set itself is reached as this.selected below.
        // Each value is remapped once in the copy, and the set is rebuilt afterwards.
        int[] selected = toArray(false);
        // Moving up: positions from newPos to oldPos move one slot later (value + 1), and oldPos
        // itself lands on newPos. With oldPos 5 and newPos 2, {2, 5, 7} becomes {3, 2, 7}.
        if (oldPos > newPos) {
            for (int i = 0; i < selected.length; i++) {
                int value = selected[i];
                if (value >= newPos && value <= oldPos) {
                    selected[i] = value == oldPos ? newPos : value + 1;
                }
            }
        } else if (newPos > oldPos) {
            // Moving down: positions from oldPos to newPos move one slot earlier, so with oldPos 2
            // and newPos 5, {2, 4, 6} becomes {5, 3, 6}.
            for (int i = 0; i < selected.length; i++) {
                int value = selected[i];
                if (value >= oldPos && value <= newPos) {
                    selected[i] = value == oldPos ? newPos : value - 1;
                }
            }
        }

        // The count never changes in a move, so no listener call is made.
        this.selected.clear();
        for (int value : selected) {
            this.selected.add(value);
        }
    }

    /**
     * endIndex is exclusive: addRange(2, 5) adds 2, 3 and 4. The count is reported even when
     * nothing new was added, and a listener must already be set.
     */
    public void addRange(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            selected.add(i);
        }

        listener.onCountChanged(selected.size());
    }

    public void addAll(int[] indices) {
        for (int idx : indices) {
            selected.add(idx);
        }

        listener.onCountChanged(selected.size());
    }

    public boolean toggle(int position) {
        return setSelected(position, !contains(position));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns false and sends no notification when the position already has the requested state;
     * otherwise it updates the set, reports the count and returns true, which toggle passes
     * straight back.
     */
    public boolean setSelected(int position, boolean selected) {
        if (contains(position) == selected) {
            return false;
        }

        if (selected) {
            this.selected.add(position);
        } else {
            this.selected.remove(position);
        }

        if (listener != null) {
            listener.onCountChanged(this.selected.size());
        }

        return true;
    }

    /**
     * Repeating the current state does nothing. Deactivating empties the selection but reports
     * only onActiveChanged, not a new count.
     */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }

        this.active = active;

        if (!this.active) {
            selected.clear();
        }

        if (listener != null) {
            listener.onActiveChanged(this.active);
        }
    }

    /**
     * Uses the same exclusive end as addRange; positions that are not selected are skipped.
     */
    public void removeRange(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            selected.remove(i);
        }

        listener.onCountChanged(selected.size());
    }

    public void removeAll(int[] indices) {
        for (int idx : indices) {
            selected.remove(idx);
        }

        listener.onCountChanged(selected.size());
    }

    public void clear() {
        // An empty set returns early, so no count is reported.
        if (selected.isEmpty()) {
            return;
        }

        selected.clear();
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }
}
