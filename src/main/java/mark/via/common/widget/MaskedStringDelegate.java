/*
 * Binds the String rows that PassListView shows for an opened pass. The row at adapter position 1
 * is drawn as one asterisk per character, and other rows show their text as is. Each row is a
 * centred single-line TextView with an accent-tinted icon at its end, and its maximum width comes
 * from the list's shared cachedWidth. Click handling comes from ItemBinder through bindClickable,
 * and PassListView installs the listener that copies the text.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.skin.SkinDrawables;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.ViewUtils;

import app.adapter.ItemBinder;

import ui.TextViewUtils;
import ui.ThemeDrawables;
import ui.list.ItemViewHolder;

public class MaskedStringDelegate extends ItemBinder {
    public final PassListView passListView;

    public MaskedStringDelegate(PassListView passListView) {
        this.passListView = passListView;
    }

    public void bindText(ItemViewHolder holder, String item) {
        bindClickable(holder, item);
        // Row 1 of an open pass detail is the password (PassListView.buildItems): it shows as
        // asterisks.
        boolean masked = holder.getBindingAdapterPosition() == 1;

        TextView textView = (TextView) holder.itemView;
        if (masked) {
            // For example, a 7-character password becomes "*******", and an empty string gives
            // empty text.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0, size = item.length(); i < size; i++) stringBuilder.append('*');
            textView.setText(stringBuilder);
        } else {
            textView.setText(item);
        }

        // cachedWidth holds the 120dp or 200dp cap in pixels, and submitList updates it before the
        // adapter rebinds rows.
        textView.setMaxWidth(PassListView.getCachedWidth(passListView));
        TextViewUtils.applyDefaultTypeface(textView);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item) {
        // PassListView registers this binder only for String.class, and every holder it creates
        // wraps a TextView, so both casts hold for rows routed here.
        bindText((ItemViewHolder) holder, (String) item);
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        // The row wraps its text horizontally, fills the list's height, and has a ripple
        // background with 8dp padding.
        TextView tv = new ViewBuilder<>(new TextView(context),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setBackgroundRes(DrawableRes.selectableBackground)
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 8)
                .apply((view) -> {
                    ViewStyles.setSingleLineFading(view);
                    TextViewUtils.setTextSizePx(view, ThemeDrawables.getTitleSize(view.getContext()));
                    view.setGravity(Gravity.CENTER);
                    view.setLines(1);
                    view.setMaxLines(1);
                    view.setTypeface(Typeface.DEFAULT);
                    view.setTextColor(ThemeDrawables.getPrimaryTextColor(context));
                    // Leaves 2dp between the text and the trailing icon.
                    view.setCompoundDrawablePadding(ViewUtils.dpToPx(passListView.getContext(), 2));

                    Drawable drawable = SkinDrawables.getDrawable(passListView.getContext(),
                            DrawableRes.maskedItemIcon, 0);
                    // Tints the icon with the accent colour, while the text keeps the primary text
                    // colour.
                    DrawableUtils.tint(drawable, ColorUtils.getColor(passListView.getContext(), ColorRes.accentColor));
                    int size = ViewUtils.dpToPx(passListView.getContext(), 18);
                    drawable.setBounds(0, 0, size, size);
                    // The relative end slot puts the icon after the text in either layout
                    // direction.
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view, null, null, drawable, null);
                }).build();
        return new ItemViewHolder(tv);
    }
}
