/*
 * Handles clicks on a tab's close button through onDebouncedClick: it passes the holder's adapter
 * position, read at click time, to the tab bar's delete-item listener, and does nothing if none is
 * set.
 */
package mark.via.common.widget;

import android.view.View;

import app.ui6.ViewDebouncedClickListener;

import ui.list.ItemViewHolder;

public class CloseClickListener extends ViewDebouncedClickListener {
    public final TabAdapter adapter;
    public final ItemViewHolder holder;

    public CloseClickListener(TabAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onDebouncedClick(View v) {
        if (TabBarView.getDeleteItemListener(this.adapter.tabBar) != null) {
            TabBarView.getDeleteItemListener(this.adapter.tabBar).onDeleteItem(this.holder.getAdapterPosition());
        }
    }
}
