/*
 * Adapter that shows string items as centred text rows and marks selected positions with a
 * highlight background instead of a checkbox. It keeps a single or multiple selection the same way
 * as CheckableListAdapter: selectedIndex, with -1 for none, in single mode, or a set of Integer
 * positions in multi mode, seeded from the checked array. It installs no click handling of its
 * own, and getSelectedPositions returns the selection sorted.
 */
package app.ui.choice;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.resources.ids.ColorRes2;
import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;

import ui.TextViewUtils;

public class ChoiceListAdapter extends BaseAdapter {

    public List items;
    public boolean multiSelect;

    public int selectedIndex = -1;
    public HashSet selectedSet;

    public ChoiceListAdapter(List items, int[] checked, boolean multiSelect) {
        this.items = items;
        this.multiSelect = multiSelect;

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
        ChoiceViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                            .inflate(LayoutRes.text_item, parent, false);
            // The typeface is applied once per inflated row, and recycled rows keep it.
            TextViewUtils.applyDefaultTypeface((TextView) convertView);
            viewHolder = new ChoiceViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChoiceViewHolder) convertView.getTag();
        }

        bindItem(viewHolder, position);
        return convertView;
    }

    public int[] getSelectedPositions() {
        int[] checked;

        if (multiSelect) {
            checked = new int[selectedSet.size()];

            int i = 0;

            for (Object o : selectedSet) {
                checked[i++] = (Integer) o;
            }
            // Sorted because HashSet iteration order is arbitrary; for example, {5, 1} returns [1,
            // 5].
            Arrays.sort(checked);
        } else {
            checked = new int[] { selectedIndex };
        }

        return checked;
    }

    public final void bindItem(ChoiceViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        boolean selected;
        holder.label.setEnabled(false);
        holder.label.setText((CharSequence) items.get(position));
        if (multiSelect) {
            selected = selectedSet.contains(position);
        } else {
            selected = (position == selectedIndex);
        }
        // Unselected rows get colour 0, which is fully transparent, so a recycled row loses any
        // earlier highlight.
        holder.label.setBackgroundColor(selected ? holder.label.getResources().getColor(ColorRes2.selected_item_background) : 0);

        holder.label.setFocusable(false);
        holder.label.setClickable(false);
    }

    public static class ChoiceViewHolder {

        public TextView label;

        public ChoiceViewHolder(View itemView) {
            label = (TextView) itemView.findViewById(IdRes.item_text);
            // Gravity is set once, when the holder is built, so every row from this adapter is
            // centred.
            label.setGravity(Gravity.CENTER);
        }
    }
}
