/*
 * Builds and binds a row of colour swatches, one for each entry of the static colors table, and
 * tracks which swatch is selected. createViewHolder adds a weighted swatch view per colour and
 * tags each with its colour value. bindColors attaches one click listener to every swatch and
 * marks the bound item's colour. A click reports the swatch's colour to the ColorSelectListener,
 * then repaints the row through updateSelection, which rebuilds swatch backgrounds with
 * createSwatchDrawable.
 */
package app.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseHeaderAdapter;

import app.resources.ids.ColorRes;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.ThemeDrawables;
import ui.list.ItemViewHolder;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ColorPickerDelegate extends BaseHeaderAdapter
{
    /**
     * Swatch colours in display order. A position here equals a child position in the row, which
     * updateSelection relies on when it maps a colour to a child. Entry 0 is never darkened.
     */
    public static final int[] colors = new int[] { 0, -462365, -4133433, -11908531, -15592942 };
    public ColorSelectListener listener;
    /**
     * Holds -1 at first and then whatever index the latest updateSelection call received,
     * whichever row that call was for.
     */
    public int selectedIndex;
    /**
     * Read each time a drawable is built, so a change affects only swatches drawn afterwards.
     */
    public boolean darkenColors;
    
    public ColorPickerDelegate() {
        this.listener = null;
        this.selectedIndex = -1;
    }
    
    /**
     * The item must be a ColorItem and the holder must come from createViewHolder, or the casts
     * throw.
     */
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final Object item) {
        this.bindColors((ItemViewHolder)holder, (ColorItem)item);
    }
    
    /**
     * Builds a rounded rectangle with the theme corner radius repeated eight times, one x and one
     * y value for each corner. It is filled with the colour and given a 2dp stroke whose colour
     * marks selection.
     */
    public final Drawable createSwatchDrawable(final Context context, final int color, final boolean selected) {
        // Colour 0 is exempt. Any other colour is blended by ViewUtils.blendColors with weight 0.3
        // when darkenColors is set.
        final boolean darken = color != 0 && this.darkenColors;
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        final float textSize = ThemeDrawables.getCornerRadiusPx(context);
        gradientDrawable.setCornerRadii(new float[] { textSize, textSize, textSize, textSize, textSize, textSize, textSize, textSize });
        gradientDrawable.setColor(darken ? ViewUtils.blendColors(color, -16777216, 0.3f) : color);
        // A selected swatch gets the surface colour as its stroke. The others use the strokeColor
        // theme attribute.
        gradientDrawable.setStroke(ViewUtils.dpToPx(context, 2.0f), selected ? ThemeDrawables.getSurfaceColor(context) : ActivityUtils.getColorAttr(context, ColorRes.strokeColor));
        return gradientDrawable;
    }
    
    public final View createSwatchView(final Context context, final int color) {
        // A zero width with weight 1 splits the row evenly among the swatches. The tag stores the
        // colour value, which click handling and updateSelection read back.
        return new ViewBuilder(new View(context), new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 42.0f))).weight(1.0f).marginHorizontal(TypedValue.COMPLEX_UNIT_DIP, 8).apply(v -> {
            final View view = (View) v;
            view.setTag(color);
            ViewUtils.setBackgroundDrawable(view, this.createSwatchDrawable(context, color, false));
        }).build();
    }
    
    public void bindColors(final ItemViewHolder holder, final ColorItem colorItem) {
        final LinearLayout linearLayout = (LinearLayout)holder.itemView;
        // The clicked colour comes from the view tag, and a view without an Integer tag is
        // ignored.
        final View.OnClickListener onClickListener = v -> {
            final Object tag = v.getTag();
            if (tag instanceof Integer) {
                final int intValue = (int)tag;
                if (this.listener != null) {
                    // The listener hears about the colour before the row is repainted.
                    this.listener.onColorSelected(intValue);
                }
                // The index is recovered by searching the colour table for the tag value, which
                // assumes the table's order matches the children's order.
                this.updateSelection((LinearLayout)v.getParent(), ArrayUtils.indexOf(ColorPickerDelegate.colors, intValue));
            }
        };
        // Listeners are reattached on every bind. A single listener serves all swatches because it
        // reads the colour from whichever view was clicked.
        for (int childCount = linearLayout.getChildCount(), i = 0; i < childCount; ++i) {
            linearLayout.getChildAt(i).setOnClickListener(onClickListener);
        }
        // The initial selection comes from the bound item's value, looked up in the colour table.
        this.updateSelection(linearLayout, ArrayUtils.indexOf(ColorPickerDelegate.colors, colorItem.getColorIndex()));
    }
    
    @Override
    public ItemViewHolder createViewHolder(final Context context, final ViewGroup viewGroup) {
        final LinearLayout linearLayout = (LinearLayout) new ViewBuilder(new LinearLayout(context), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).gravity(Gravity.CENTER_VERTICAL).paddingHorizontal(TypedValue.COMPLEX_UNIT_DIP, 8).paddingVertical(TypedValue.COMPLEX_UNIT_DIP, 12).build();
        final int[] colors = ColorPickerDelegate.colors;
        // Swatches are added in table order, so child i holds colors[i].
        for (int length = colors.length, i = 0; i < length; ++i) {
            linearLayout.addView(this.createSwatchView(context, colors[i]));
        }
        return new ItemViewHolder((View)linearLayout);
    }
    
    /**
     * Already drawn swatches keep their fill until updateSelection or a new view holder redraws
     * them.
     */
    public void setDarkenColors(final boolean darkenColors) {
        this.darkenColors = darkenColors;
    }
    
    public void setListener(final ColorSelectListener listener) {
        this.listener = listener;
    }
    
    /**
     * Repaints every other swatch of the given row as unselected and the one at the index as
     * selected. An index outside colors, including -1, skips its repaint, so a colour not in the
     * table clears the selection.
     */
    public final void updateSelection(final LinearLayout linearLayout, final int selectedIndex) {
        final Context context = linearLayout.getContext();
        this.selectedIndex = selectedIndex;
        for (int childCount = linearLayout.getChildCount(), i = 0; i < childCount; ++i) {
            final View child = linearLayout.getChildAt(i);
            // Unboxing the tag assumes each child carries the Integer colour set in
            // createSwatchView.
            if (child != null && i != this.selectedIndex) {
                ViewUtils.setBackgroundDrawable(child, this.createSwatchDrawable(context, (int)child.getTag(), false));
            }
        }
        // The bound is checked against the table length, and getChildAt returns null for a
        // position with no child, which the null check below covers.
        if (this.selectedIndex >= 0 && this.selectedIndex < ColorPickerDelegate.colors.length) {
            final View selectedChild = linearLayout.getChildAt(this.selectedIndex);
            if (selectedChild != null) {
                ViewUtils.setBackgroundDrawable(selectedChild, this.createSwatchDrawable(context, (int)selectedChild.getTag(), true));
            }
        }
    }
    
    /**
     * Receives the colour value itself, not its position in the table.
     */
    public interface ColorSelectListener
    {
        void onColorSelected(final int color);
    }
}
