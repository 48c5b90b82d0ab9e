/*
 * Binds DetailItem rows in a RecyclerView and tracks a single selected row by adapter position.
 * bindItem fills the icon, title and subtitle, and gives the selected row a surface-coloured icon
 * tint and bold text. setSelectedPosition moves the selection and asks the MultiTypeAdapter to
 * rebind only the old and new rows.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import ui.ThemeDrawables;
import ui.TextViewUtils;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;

import app.resources.ids.IdRes;
import app.resources.ids.LayoutRes;

import app.item.DetailItem;

public class DetailAdapter extends ItemBinder {

    /**
     * Starts as NO_POSITION, so no row is highlighted until setSelectedPosition is called.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item) {
        bindItem((ItemViewHolder) holder, (DetailItem) item);
    }

    public void bindItem(ItemViewHolder holder, DetailItem item) {
        super.onBindItem(holder, item);

        // Selection is decided at bind time, so a change to selectedPosition shows only once the
        // affected rows are rebound.
        boolean isSelected = holder.getPosition() == selectedPosition;
        Context context = holder.itemView.getContext();

        ImageView icon = holder.findView(IdRes.ICON);
        // A null icon hides the view entirely instead of leaving an empty gap.
        icon.setVisibility(item.getIcon() == null ? View.GONE : View.VISIBLE);
        icon.setImageDrawable(item.getIcon());
        icon.setColorFilter(isSelected
                ? ThemeDrawables.getSurfaceColor(context)
                : ThemeDrawables.getHintColor(context));
        // Keeps the icon out of accessibility traversal.
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        TextView title = holder.findView(IdRes.TITLE);
        title.setText(item.getTitle());

        TextView subtitle = holder.findView(IdRes.SUBTITLE);
        subtitle.setText(item.getSubtitle());
        subtitle.setVisibility(item.getSubtitle() == null ? View.GONE : View.VISIBLE);

        // The selected state lets any state-dependent styling on the text follow the selection,
        // alongside the bold typeface.
        title.setSelected(isSelected);
        TextViewUtils.setTypefaceStyle(title, isSelected ? Typeface.BOLD : Typeface.NORMAL);

        subtitle.setSelected(isSelected);
        TextViewUtils.setTypefaceStyle(subtitle, isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        return new ItemViewHolder(ItemLayout.of(LayoutRes.ITEM).inflate(parent));
    }

    /**
     * Skips positions outside the adapter's range, such as NO_POSITION (-1) when nothing was
     * selected before.
     */
    private void notifyItemSafely(MultiTypeAdapter adapter, int position) {
        if (position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    public void setSelectedPosition(MultiTypeAdapter adapter, int position) {
        // Selecting the current row again does nothing and triggers no rebind.
        if (selectedPosition == position) return;
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemSafely(adapter, previousPosition);
        notifyItemSafely(adapter, selectedPosition);
    }
}
