/*
 * Creates and binds single-line text rows with an optional start icon. onCreateViewHolder builds a
 * DrawableTextView that is itself the holder's itemView. onBindViewHolder fills it from a
 * TextItem, and getItemId returns the item's itemId.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DrawableTextView;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;

import app.util.ViewStyles;

import app.adapter.ItemBinder;

import builder.ViewBuilder;

import ui.TextViewUtils;
import ui.list.ItemViewHolder;

public class TextItemAdapter extends ItemBinder<TextItem, ItemViewHolder> {

    @Override
    public long getItemId(TextItem item) {
        return item.getItemId();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, TextItem item) {
        super.bindItem(holder, item);

        // The cast relies on onCreateViewHolder returning the text view itself as the itemView.
        TextView textView = (TextView) holder.itemView;
        textView.setText(item.getTitle());
        // Disabled items show at half opacity and are not enabled. Both are set on every bind, so
        // a recycled view drops the previous item's state.
        textView.setAlpha(item.isDisabled() ? 0.5f : 1.0f);
        textView.setEnabled(!item.isDisabled());

        // Places the icon on the start side, mirrored in right-to-left layouts; a null icon clears
        // any drawable left over from a recycled row.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, item.getIcon(), null, null, null);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        TextView textView = (TextView) new ViewBuilder(new DrawableTextView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .paddingVertical(ViewUtils.dpToPx(context, 20))
                .paddingHorizontal(ViewUtils.dpToPx(context, 16))
                .background(ActivityUtils.getDrawable(context, DrawableRes.itemBackground))
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((DrawableTextView) view);
                    }

                    public void style(DrawableTextView view) {
                        // The start icon is sized 18 by 18 dp, with an 18 dp gap before the text.
                        view.setDrawableSize(ViewUtils.dpToPx(context, 18), ViewUtils.dpToPx(context, 18));
                        view.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 18));

                        // The icon tint and the text share the primary text color.
                        view.setDrawableTint(ColorUtils.getColor(context, ColorRes.textPrimary));
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
                        // getDimension gives pixels, so PX units avoid scaling the size twice.
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
                        view.setMaxLines(1);

                        view.setEllipsize(TextUtils.TruncateAt.END);

                        ViewStyles.setRtlTextDirection(view);

                        TextViewUtils.applyDefaultTypeface(view);

                    }
                })
                .build();
        return new ItemViewHolder(textView);
    }
}
