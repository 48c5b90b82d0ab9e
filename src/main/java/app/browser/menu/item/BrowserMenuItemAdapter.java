package app.browser.menu.item;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.widget.DrawableTextView;

import app.browser.menu.MenuItemAdapter;

import ui.list.ItemViewHolder;

/**
 * Binds each BrowserMenuItem as a cell of the menu grid, made as MenuItemAdapter makes its cells.
 * Beyond MenuItemAdapter's icon and title, a cell reads out the item's description, is selected
 * while the item is checked, and is dimmed while the item is disabled (taps still reach the menu,
 * which reports them with the disabled flag).
 */
public class BrowserMenuItemAdapter extends MenuItemAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindBrowserMenuItem((ItemViewHolder) holder, (BrowserMenuItem) item);
    }

    public void bindBrowserMenuItem(ItemViewHolder holder, BrowserMenuItem item) {
        bind(holder, item);

        // The blank cells that fill the last page (id 22) are not shown.
        if (item.getId() == BrowserMenuItem.EMPTY_ID) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);
        DrawableTextView v = (DrawableTextView) holder.itemView;
        v.setText(item.getTitle());
        v.setCompoundDrawables(null, item.getIcon(), null, null);
        v.setContentDescription(item.getDescription());
        v.setSelected(item.isChecked());
        v.setAlpha(item.isEnabled() ? 1f : 0.35f);
    }
}
