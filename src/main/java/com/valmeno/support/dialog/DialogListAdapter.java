/*
 * A RecyclerView adapter that renders dialog list rows in one of four modes and tracks chosen rows
 * as positions in a sorted set. onCreateViewHolder inflates each row and attaches its click
 * handlers once per holder. onBindViewHolder hands off to bindItem, which sets the label, the menu
 * colors and icon, and the checked or selected state read from that set. Clicks update the set in
 * SINGLE and MULTIPLE modes, refresh the affected rows, then notify clickListener. setItems never
 * clears the set, so old positions stay selected after the list is replaced.
 */
package com.valmeno.support.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.dialog.DialogBuilder.ListItem;
import com.valmeno.support.dialog.DialogBuilder.OnItemClickListener;
import com.valmeno.support.dialog.DialogBuilder.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import unnamed.ResourceIds4;
import ui.TextViewUtils;
import unnamed.ResourceIds6;
import ui.ThemeDrawables;
import unnamed.ResourceIds10;

public final class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.ItemViewHolder> {

    public enum Mode {
        MENU, SINGLE, MULTIPLE, CENTERED_SINGLE;

        public static Mode[] all() {
            return new Mode[]{MENU, SINGLE, MULTIPLE, CENTERED_SINGLE};
        }
    }

    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;
    public final Mode mode;
    public List<ListItem> items;
    /**
     * Holds adapter positions, not item values. Sorting lets getSelectedPositions return them in
     * ascending order.
     */
    public final TreeSet<Integer> selected = new TreeSet<>();
    public boolean dark;
    public boolean centered;

    /**
     * Each item's value is its array index, so {"a","b"} becomes (0,"a") and (1,"b").
     */
    public static List<ListItem> buildItems(String[] labels) {
        final List<ListItem> list = new ArrayList<>(labels.length);
        for (int i = 0; i < labels.length; i++) {
            list.add(new ListItem(i, labels[i]));
        }
        return list;
    }

    /**
     * Walks the set in ascending order, so a set holding {2,0} yields [0,2]. An empty set yields
     * an empty array.
     */
    public int[] getSelectedPositions() {
        final int[] positions = new int[selected.size()];
        int index = 0;
        for (int i : selected) {
            positions[index] = i;
            index++;
        }
        return positions;
    }

    /**
     * Duplicate positions collapse into one set entry. Positions are not checked against the item
     * count.
     */
    public DialogListAdapter(String[] items, Mode mode, int... selected) {
        this.mode = mode;
        this.items = buildItems(items);
        for (int position : selected) {
            this.selected.add(position);
        }
    }

    /**
     * Menu variant: it starts with no selection, and dark changes how disabled rows are colored in
     * bindItem.
     */
    public DialogListAdapter(List<ListItem> items, boolean dark) {
        this.mode = Mode.MENU;
        this.items = items;
        this.dark = dark;
    }

    /**
     * CENTERED_SINGLE is left out, so it inflates the plain layout with no CheckBox and marks
     * selection through the view's selected state.
     */
    public boolean isSelectable() {
        return mode == Mode.SINGLE || mode == Mode.MULTIPLE;
    }

    /**
     * The click handler calls clickListener on every click, so this factory sets it along with the
     * single selected position.
     */
    public static DialogListAdapter createSingle(String[] items, int selected, OnItemClickListener listener) {
        final DialogListAdapter adapter = new DialogListAdapter(items, Mode.SINGLE, selected);
        adapter.clickListener = listener;
        return adapter;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        final ListItem item = items.get(position);
        holder.textView.setText(item.getLabel());
        if (mode == Mode.MENU) {
            final Context context = holder.textView.getContext();
            // Enabled rows use the surface color. Disabled rows use the foreground color when dark
            // and the text color otherwise.
            final int enabledColor = item.enabled
                    ? ThemeDrawables.getSurfaceColor(context) :
                    dark ? ThemeDrawables.getForegroundColor(context)
                            : ThemeDrawables.getPrimaryTextColor(context);
            holder.textView.setTextColor(enabledColor);
            Drawable icon = null;
            // Level 0 means no icon. Passing null below also clears any icon left on a recycled
            // view.
            if (item.level != 0) {
                // The icon follows the text color, except for items that are neither enabled nor dark
                int tint = enabledColor;
                if (!item.enabled && !dark) {
                    tint = ThemeDrawables.getDividerColor(context);
                }
                icon = ThemeDrawables.createTintedIcon(context, item.level, tint);
            }
            holder.textView.setCompoundDrawablesRelative(icon, null, null, null);
        }
        // Checked state is reapplied on every bind because recycled views keep their previous
        // state.
        if (holder.textView instanceof CheckBox) {
            ((CheckBox) holder.textView).setChecked(selected.contains(position));
        } else if (mode == Mode.CENTERED_SINGLE) {
            holder.itemView.setSelected(selected.contains(position));
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final boolean isSelectable = isSelectable();
        final int id = isSelectable ? ResourceIds6.listItemSelectable : ResourceIds6.listItem;

        final View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        final TextView textView;
        if (isSelectable) {
            textView = view.findViewById(ResourceIds4.text);
        } else {
            // In the non-selectable layout, the root view is itself the TextView.
            textView = (TextView) view;
        }
        TextViewUtils.applyDefaultTypeface(textView);
        if (mode == Mode.CENTERED_SINGLE || (mode == Mode.MENU && centered)) {
            textView.setGravity(Gravity.CENTER);
        }
        view.setBackgroundResource(mode == Mode.CENTERED_SINGLE ? ResourceIds10.itemBackgroundCentered : ResourceIds10.itemBackground);
        view.setFocusable(true);
        final ItemViewHolder holder = new ItemViewHolder(view, textView);

        // Updates the selection for the selectable modes before reporting the click
        view.setOnClickListener((v) -> {
            // The position is read at click time rather than captured at creation, so it stays
            // correct after rows move.
            final int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (mode == Mode.MULTIPLE) {
                // Toggles: add returns false when the position is already present, so the second
                // click on a row removes it.
                if (!selected.add(position)) {
                    selected.remove(position);
                }
                notifyItemChanged(position);
            } else if (mode == Mode.SINGLE) {
                if (!selected.contains(position)) {
                    // The previous choice is the set's only entry. It is refreshed only when it is
                    // still in range, because a position can outlive a shorter list given to
                    // setItems.
                    final int first = selected.isEmpty() ? -1 : selected.first();
                    selected.clear();
                    selected.add(position);
                    if (first >= 0 && first < getItemCount()) {
                        notifyItemChanged(first);
                    }
                    notifyItemChanged(position);
                }
            }
            clickListener.onItemClick(v, position, items.get(position).getValue());
        });

        if (longClickListener != null) {
            view.setOnLongClickListener((v) -> {
                final int position = holder.getAdapterPosition();
                // Returns false for a stale holder, so the long press is left unconsumed.
                return position != RecyclerView.NO_POSITION && longClickListener.onItemLongClick(v, position, items.get(position).getValue());
            });
        }

        return holder;
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public ItemViewHolder(View itemView, TextView textView) {
            super(itemView);
            this.textView = textView;
        }
    }
}
