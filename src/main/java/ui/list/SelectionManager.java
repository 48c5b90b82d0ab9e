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

    public final Set<Integer> selected = new LinkedHashSet<>();
    public final List<Listener> listeners = new ArrayList<>();
    public boolean selectionMode;

    public void addListener(Listener listener) {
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
}
