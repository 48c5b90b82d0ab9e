/*
 * Binds a row of color swatches: one equally weighted view per PALETTE entry, each tagged with its
 * color and drawn with a rounded, bordered background. createViewHolder builds the row. bind wires
 * every swatch to one click handler and highlights the swatch that matches the item's color. A
 * click notifies SwatchListener and moves the highlight. The highlighted position is held in
 * selectedIndex on the adapter itself, not per row.
 */
package unnamed;

import app.resources.ids.Colors;
import app.adapter.ItemBinder;

import builder.ViewBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import ui.ThemeDrawables;
import com.valmeno.support.utils.ViewUtils;

public class SwatchAdapter extends ItemBinder {
    public interface SwatchListener {
        void onSwatchSelected(int color);
    }

    public static final int[] PALETTE = { // 0 means no color
        0, -462365, -4133433, -11908531, -15592942,
    };

    public SwatchListener listener = null;
    public boolean dimSelected;
    public int selectedIndex = -1;

    public final View createSwatchView(Context context, final int color) {
        return new ViewBuilder(new View(context),
            new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 42.0F)))
            .setLayoutWeight(1.0f).setHorizontalMarginDp(1, 8)
            .applyTo(target -> {
                View view = (View) target;
                // The tag is the only link from a view back to its color; the click handler and
                // updateSelection both read it.
                view.setTag(color);
                ViewUtils.setBackgroundCompat(view, createSwatchDrawable(context, color, false));
            }).getView();
    }

    public final Drawable createSwatchDrawable(Context context, int color, boolean selected) {
        // Color 0 is never darkened and, having zero alpha, fills the swatch transparently. Other
        // colors are blended with opaque black at ratio 0.3 when dimSelected is set.
        int displayColor = (color == 0 || !dimSelected) ? color
            : ViewUtils.blendColors(color, 0xFF000000, 0.3f);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        float radius = ThemeDrawables.getCornerRadius(context);
        d.setCornerRadii(new float[]{
            radius, radius, radius, radius,
            radius, radius, radius, radius
        });
        d.setColor(displayColor);
        // Selection shows only in the 2dp stroke: the theme foreground color when selected, the
        // swatch border color otherwise.
        int strokeColor = selected
            ? ThemeDrawables.getForegroundColor(context)
            : ResourceHelper.getColor(context, Colors.swatchBorder);
        d.setStroke(ViewUtils.dpToPx(context, 2.0F), strokeColor);
        return d;
    }

    @Override
    public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) new ViewBuilder(new LinearLayout(context),
            new FrameLayout.LayoutParams(-1, -2)).setGravity(16)
            .setPaddingHorizontalDp(1, 8).setPaddingVerticalDp(1, 12).getView();
        // Children are added in PALETTE order, so child index equals palette index, which
        // updateSelection relies on when it calls getChildAt.
        for (final int color : PALETTE) {
            layout.addView(createSwatchView(context, color));
        }
        return new BaseViewHolder(layout);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder,
            Object item) {
        bindSwatches((BaseViewHolder) holder, (SwatchItem) item);
    }

    public void bindSwatches(BaseViewHolder holder, SwatchItem item) {
        final LinearLayout layout = (LinearLayout) holder.itemView;
        // One listener is shared by all swatches, and views without an Integer tag are ignored.
        // SwatchListener hears the color before the highlight moves.
        View.OnClickListener click = view -> {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int color = (int) tag;
                if (listener != null) {
                    listener.onSwatchSelected(color);
                }
                int index = ArrayUtil.indexOf(PALETTE, color);
                updateSelection((LinearLayout) view.getParent(), index);
            }
        };
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            child.setOnClickListener(click);
            ViewUtils.setBackgroundCompat(child, createSwatchDrawable(layout.getContext(),
                (int) child.getTag(), false));
        }
        int index = ArrayUtil.indexOf(PALETTE, item.getColor());
        selectedIndex = -1;
        updateSelection(layout, index);
    }

    // redraws the previously and the newly selected swatch
    public final void updateSelection(LinearLayout outerLayout, int index) {
        // Example: moving from index 1 to 3 redraws child 1 unselected and child 3 selected. An
        // index outside the palette range only clears the old highlight, and passing the current
        // index does nothing.
        if (selectedIndex != index) {
            final Context context = outerLayout.getContext();
            final int oldIndex = selectedIndex;
            selectedIndex = index;
            if (oldIndex >= 0 && oldIndex < PALETTE.length) {
                View swatchView = outerLayout.getChildAt(oldIndex);
                if (swatchView != null) {
                    ViewUtils.setBackgroundCompat(swatchView, createSwatchDrawable(context,
                        (int) swatchView.getTag(), false));
                }
            }
            if (selectedIndex >= 0 && selectedIndex < PALETTE.length) {
                View swatchView = outerLayout.getChildAt(selectedIndex);
                if (swatchView != null) {
                    ViewUtils.setBackgroundCompat(swatchView, createSwatchDrawable(context,
                        (int) swatchView.getTag(), true));
                }
            }
        }
    }

    public void setListener(SwatchListener listener) {
        this.listener = listener;
    }

    public void setDimSelected(boolean dimSelected) {
        this.dimSelected = dimSelected;
    }
}
