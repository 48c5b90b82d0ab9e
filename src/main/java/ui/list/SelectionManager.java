package ui.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The selection of a list screen: whether selection mode is on, and which adapter positions are
 * selected, in the order they were selected. Leaving the mode clears the selection. Listeners hear
 * each mode change and each change of the selected count.
 */
public class SelectionManager {

    public interface Listener {
        void onModeChanged(boolean enabled);

        void onCountChanged(int count);
    }

    /**
     * The listener under the name some lists give it.
     */
    public interface SelectionListener extends Listener {
    }

    public final Set<Integer> selected = new LinkedHashSet<>();
    public final List<Listener> listeners = new ArrayList<>();
    public boolean selectionMode;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces the listeners with this one.
     */
    public void setListener(Listener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean enabled) {
        if (selectionMode == enabled) {
            return;
        }
        selectionMode = enabled;
        selected.clear();
        for (Listener listener : listeners) {
            listener.onModeChanged(enabled);
        }
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    /**
     * Returns whether the position's state changed.
     */
    public boolean setSelected(int position, boolean select) {
        boolean changed = select ? selected.add(position) : selected.remove(position);
        if (changed) {
            for (Listener listener : listeners) {
                listener.onCountChanged(selected.size());
            }
        }
        return changed;
    }

    public void toggle(int position) {
        setSelected(position, !isSelected(position));
    }

    /**
     * end is exclusive: selectRange(2, 5) selects 2, 3 and 4. The count is reported once, even
     * when nothing new was selected.
     */
    public void selectRange(int start, int end) {
        for (int i = start; i < end; i++) {
            selected.add(i);
        }
        for (Listener listener : listeners) {
            listener.onCountChanged(selected.size());
        }
    }

    public void deselectRange(int start, int end) {
        for (int i = start; i < end; i++) {
            selected.remove(i);
        }
        for (Listener listener : listeners) {
            listener.onCountChanged(selected.size());
        }
    }

    /**
     * The selected positions, highest first when descending is true (so rows can be removed one
     * by one without shifting the ones still to come), else in the order they were selected.
     */
    public int[] getSelectedPositions(boolean descending) {
        int[] positions = getSelectedIndices(descending);
        if (descending) {
            for (int left = 0, right = positions.length - 1; left < right; left++, right--) {
                int position = positions[left];
                positions[left] = positions[right];
                positions[right] = position;
            }
        }
        return positions;
    }

    /**
     * The names the offline pages list uses for selection mode and for one row.
     */
    public boolean isEditable() {
        return isSelectionMode();
    }

    public void setEditable(boolean editable) {
        setSelectionMode(editable);
    }

    public void toggleSelection(int position) {
        toggle(position);
    }

    public boolean trySelect(int position, boolean select) {
        return setSelected(position, select);
    }

    /**
     * The selected positions, ascending when sorted is true, else in the order they were selected.
     */
    public int[] getSelectedIndices(boolean sorted) {
        int[] indices = new int[selected.size()];
        int i = 0;
        for (int position : selected) {
            indices[i++] = position;
        }
        if (sorted) {
            Arrays.sort(indices);
        }
        return indices;
    }

    /**
     * Drops every selected position; the count is reported only when something was selected.
     */
    public void clearSelection() {
        if (selected.isEmpty()) {
            return;
        }
        selected.clear();
        notifyCount();
    }

    /**
     * Keeps the selection on its rows after the row at from moved to to: the rows between shift
     * by one. With from 5 and to 2, {2, 5, 7} becomes {3, 2, 7}.
     */
    public void move(int from, int to) {
        if (from == to || selected.isEmpty()) {
            return;
        }
        int[] positions = getSelectedIndices(false);
        selected.clear();
        for (int position : positions) {
            if (position == from) {
                position = to;
            } else if (from > to && position >= to && position < from) {
                position++;
            } else if (from < to && position > from && position <= to) {
                position--;
            }
            selected.add(position);
        }
    }

    public void notifyCount() {
        for (Listener listener : listeners) {
            listener.onCountChanged(selected.size());
        }
    }

    public void selectAll(int[] positions) {
        for (int position : positions) {
            setSelected(position, true);
        }
    }

    public void deselectAll(int[] positions) {
        for (int position : positions) {
            setSelected(position, false);
        }
    }
}
