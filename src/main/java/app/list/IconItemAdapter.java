/*
 * Binds IconItem data into IconItemView rows and routes taps and long presses on the icon to
 * listeners that the owner sets. The listeners are read when an event fires, not when the row is
 * bound, so setting or clearing them later still affects rows already on screen.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ui6.ViewDebouncedClickListener;

import app.adapter.ItemBinder;

import ui.list.ItemViewHolder;

public class IconItemAdapter extends ItemBinder<IconItem, ItemViewHolder> {

    public IconClickListener clickListener;
    public IconLongClickListener longClickListener;

    @Override
    public long getItemId(IconItem item) {
        return item.getId();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, IconItem item) {
        super.bindItem(holder, item);

        holder.setText(IconItemView.titleId, item.getTitle());
        holder.setText(IconItemView.subtitleId, item.getSummary());

        holder.setVisible(IconItemView.subtitleId, !TextUtils.isEmpty(item.getSummary()));

        ImageView iconView = (ImageView) holder.findView(IconItemView.iconId);
        iconView.setImageDrawable(item.getIcon());
        iconView.setContentDescription(item.getContentDescription());
        iconView.setEnabled(item.isEnabled());
        // The icon stays at full opacity when the item is checked or enabled. Only when both are
        // false, for example checked false and enabled false, does it drop to 0.5.
        iconView.setAlpha(item.isChecked() || item.isEnabled() ? 1.0f : 0.5f);

        // A new listener is set on each bind, replacing the one from the row's previous item. The
        // position is read at click time through getAdapterPosition.
        iconView.setOnClickListener(new ViewDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getAdapterPosition(), item);
                }
            }
        });

        iconView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press is not consumed.
                return longClickListener != null && longClickListener.onItemLongClick(v, holder.getAdapterPosition(), item);
            }
        });

        // Row dimming and disabling follow isChecked(), independently of the icon's own enabled
        // state above.
        holder.itemView.setAlpha(item.isChecked() ? 0.5f : 1.0f);
        holder.itemView.setEnabled(!item.isChecked());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        IconItemView iconItemView = new IconItemView(context);
        iconItemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        return new ItemViewHolder(iconItemView);
    }

    public void setOnButtonClickListener(IconClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(IconLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface IconLongClickListener {
        boolean onItemLongClick(View view, int position, IconItem item);
    }

    public interface IconClickListener {
        void onItemClick(View view, int position, IconItem item);
    }
}
