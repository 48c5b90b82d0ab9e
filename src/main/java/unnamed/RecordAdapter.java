/*
 * Binds AppShortcut records to inflated item views for a ClickableAdapter. Each row's stable id is
 * the shortcut's getId(). Binding attaches the click listener first, then sets the icon and label
 * and styles the label.
 */
package unnamed;

import binder.AdapterConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import ui.TextViewUtils;
import ui.list.ItemViewHolder;

public class RecordAdapter extends ClickableAdapter {
    public RecordAdapter(AdapterConfig viewHolderFactory) {
        super(viewHolderFactory);
    }

    @Override
    public long getItemId(final Object o) {
        return this.stableIdOf((AppShortcut) o);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, Object object) {
        this.bindRecord((ItemViewHolder) viewHolder, (AppShortcut) object);
    }

    public long stableIdOf(final AppShortcut shortcut) {
        return shortcut.getId();
    }

    public void bindRecord(ItemViewHolder itemViewHolder, AppShortcut appShortcut) {
        super.bindClickable(itemViewHolder, appShortcut);
        itemViewHolder.setImageDrawable(ResourceIds4.iconView, appShortcut.getIcon());
        itemViewHolder.setText(ResourceIds4.labelView, appShortcut.getLabel());
        TextViewUtils.applyTypefaceStyle((TextView) itemViewHolder.findView(ResourceIds4.labelView));
    }

    @Override
    public ItemViewHolder createHolder(Context context, ViewGroup viewGroup) {
        // The inflated row is not attached to the parent, because the RecyclerView adds it itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(ResourceIds6.recordItem, viewGroup, false));
    }
}
