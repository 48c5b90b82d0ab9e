/*
 * Shows a KeyValueItem as one row: the key on the left in monospace, the value aligned to the
 * right edge. onCreateViewHolder builds the row once per holder with the two TextViews tagged by
 * the static ids. bindItem writes the key and value into them on every bind. The value column
 * takes all width left after the key, so a long value wraps inside that column while the key keeps
 * its natural width.
 */
package app.feed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import builder.ViewBuilder;
import app.resources.ids.DrawableRes;

import com.valmeno.support.utils.ViewUtils;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class KeyValueBinder extends ItemBinder {

    public static final int titleId = ViewUtils.generateId();
    public static final int valueId = ViewUtils.generateId();

    @Override
    public void onBind(RecyclerView.ViewHolder holder, Object o) {
        // The adapter must send only KeyValueItem objects here, or the cast throws
        // ClassCastException.
        bindItem((ItemViewHolder) holder, (KeyValueItem) o);
    }

    public void bindItem(ItemViewHolder holder, KeyValueItem item) {
        bindClickable(holder, item);
        holder.setText(titleId, item.getKey());
        holder.setText(valueId, item.getValue());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout layout = new ViewBuilder<>(new LinearLayout(context),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setBackgroundResource(DrawableRes.item_background)
                .setPaddingVertical(TypedValue.COMPLEX_UNIT_DIP, 12)
                .setPaddingHorizontal(ViewUtils.dpToPx(context, 16f))
                .apply(v -> v.setOrientation(LinearLayout.HORIZONTAL))
                .build();
        TextView titleView = new ViewBuilder<>(new TextView(context),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(titleId)
                .setLayoutGravity(Gravity.CENTER_VERTICAL)
                .apply(v -> {
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTinySize(context));
                    v.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
                    v.setTypeface(Typeface.MONOSPACE);
                })
                .build();
        // Width 0 with weight 1 makes the value view fill the remaining width. On a 360dp row with
        // 32dp of side padding and a 100dp key, it gets 228dp, and its own 16dp start padding
        // leaves 212dp for text.
        TextView valueView = new ViewBuilder<>(new TextView(context),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setId(valueId)
                .setLayoutGravity(Gravity.CENTER_VERTICAL)
                .setPaddingStart(TypedValue.COMPLEX_UNIT_DIP, 16)
                .setWeight(1.0f)
                .apply(v -> {
                    // Gravity.END right-aligns the text inside its column; setLayoutGravity above
                    // only centers the view vertically in the row.
                    v.setGravity(Gravity.END);
                    TextViewUtils.setTextSizePx(v, ThemeDrawables.getTitleSize(context));
                    v.setTextColor(ThemeDrawables.getHintTextColor(context));
                })
                .build();
        layout.addView(titleView);
        layout.addView(valueView);
        return new ItemViewHolder(layout);
    }
}
