/*
 * ListView adapter that shows string items as checkbox rows and keeps a single or multiple
 * selection by position. attachTo installs the adapter plus a click listener that toggles the
 * selection before forwarding the click to the caller's listener. toggleSelection updates
 * selectedIndex or selectedSet and then rebinds only the affected rows that are visible, through
 * getViewHolder and bindItem, instead of notifying a data change. The checkboxes are made
 * non-clickable and non-focusable so the row click reaches the list. getSelectedPositions reports
 * the selection as a sorted position array.
 */
package app.ui.choice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;

import ui.TextViewUtils;

public class CheckableListAdapter extends BaseAdapter {

    public List items;
    public boolean multiSelect;

    /**
     * -1 means nothing is selected in single mode; getSelectedPositions then returns [-1].
     */
    public int selectedIndex = -1;
    /**
     * Holds boxed Integer positions; it is created only when multiSelect is true and stays null
     * otherwise.
     */
    public HashSet selectedSet;

    public CheckableListAdapter(List items, int[] checked, boolean multiSelect) {
        this.items = items;
        this.multiSelect = multiSelect;

        // In single mode only the first checked entry counts; for example, {3, 5} selects just
        // position 3.
        if (multiSelect) {
            selectedSet = new HashSet();
            for (int n : checked) {
                selectedSet.add(n);
            }
        } else {
            if (checked != null && checked.length > 0) {
                selectedIndex = checked[0];
            }
        }
    }

    public void attachTo(AbsListView listView, AdapterView.OnItemClickListener itemClick,
                         AdapterView.OnItemLongClickListener itemLongClick) {
        listView.setAdapter(this);
        // Selection is toggled before the caller's listener runs, so that listener already sees
        // the new state.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleItemClick(CheckableListAdapter.this, listView, position);
                    if (itemClick != null) {
                        itemClick.onItemClick(parent, view, position, id);
                    }
                }
            });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a caller listener the long click is reported as unhandled.
                    return (itemLongClick != null) && itemLongClick.onItemLongClick(parent, view, position, id);
                }
            });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new CheckableViewHolder(convertView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.checkable_item, parent, false));
            TextViewUtils.applyDefaultTypeface((TextView) convertView.findViewById(IdRes.item_check_box));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheckableViewHolder) convertView.getTag();
        }

        bindItem(viewHolder, position);
        return convertView;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public int[] getSelectedPositions() {
        int[] checked;

        if (multiSelect) {
            checked = new int[selectedSet.size()];

            int i = 0;

            for (Object o : selectedSet) {
                checked[i++] = (Integer) o;
            }
            // HashSet order is arbitrary, so the positions are sorted; for example, {7, 2, 4}
            // returns [2, 4, 7].
            Arrays.sort(checked);
        } else {
            checked = new int[] { selectedIndex };
        }

        return checked;
    }

    public void refreshItem(AbsListView listView, int position) {
        CheckableViewHolder viewHolder = getViewHolder(listView, position);
        if (viewHolder != null) {
            bindItem(viewHolder, position);
        }
    }

    public final void toggleSelection(AbsListView listView, int position) {
        int oldIndex;

        if (multiSelect) {
            if (selectedSet.contains(position)) {
                selectedSet.remove(position);
            } else {
                selectedSet.add(position);
            }
            // Only this row is rebound; rows off screen pick up the new state in getView when they
            // scroll into view.
            refreshItem(listView, position);
        } else {
            oldIndex = selectedIndex;
            // Clicking the row that is already selected in single mode keeps it selected.
            // Otherwise the old row is rebound to clear its check and the new row to set it; an
            // old index of -1 matches no visible row, so only the new row changes.
            if (position != oldIndex) {
                selectedIndex = position;
                refreshItem(listView, oldIndex);
                refreshItem(listView, position);
            }
        }
    }

    public final void bindItem(CheckableViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // The checkbox is disabled, non-focusable and non-clickable, so it only shows state and
        // the ListView receives the click.
        holder.checkBox.setEnabled(false);
        holder.checkBox.setText((CharSequence) items.get(position));
        if (multiSelect) {
            holder.checkBox.setChecked(selectedSet.contains(position));
        } else {
            holder.checkBox.setChecked(position == selectedIndex);
        }
        holder.checkBox.setFocusable(false);
        holder.checkBox.setClickable(false);
    }

    public static void handleItemClick(CheckableListAdapter adapter, AbsListView listView, int position) {
        adapter.toggleSelection(listView, position);
    }

    // Returns the holder of the row only while it is visible on screen.
    public static CheckableViewHolder getViewHolder(AbsListView listView, int position) {
        int start, end;

        start = listView.getFirstVisiblePosition();
        end = listView.getLastVisiblePosition();

        if (position >= start && position <= end) {
            // Child views are indexed from the first visible row; for example, position 12 with
            // first visible position 10 is child 2.
            return (CheckableViewHolder) listView.getChildAt(position - start).getTag();
        }
        return null;
    }

    public static class CheckableViewHolder {

        public CheckBox checkBox;

        public CheckableViewHolder(View itemView) {
            checkBox = (CheckBox) itemView.findViewById(IdRes.item_check_box);
        }
    }
}
