/*
 * Binds colour choices as 48dp-wide icon cells and tracks one selected choice. Each ColorOption
 * shows a rounded swatch of its colour, or an outlined empty swatch for colour 0, while an
 * EqualityMarker shows a bordered glyph; the selected cell gets an accent-filled background. The
 * items list backs lookup by item in setSelectedItem and getSelectedItem, while
 * setSelectedPosition notifies the MultiTypeAdapter so that the old and new cells are rebound.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.List;

import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;

import model.ColorChoice;
import model.ColorOption;
import model.EqualityMarker;

public class MenuAdapter extends ItemBinder {
    /**
     * The same selectedPosition indexes both this list and the bound rows, so the two must share
     * one order.
     */
    public final List<ColorChoice> items;
    public int selectedPosition = RecyclerView.NO_POSITION;

    public MenuAdapter(List<ColorChoice> items) {
        this.items = items;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item) {
        bindItem((ItemViewHolder) holder, (ColorChoice) item);
    }

    /**
     * Create a rounded rectangle drawable with specified color and stroke.
     */
    public final Drawable createRoundedDrawable(Context context, int backgroundColor, int strokeColor, int strokeWidthDp) {
        // The corner radius is fixed at 32dp for every shape built here.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(ViewUtils.dpToPx(context, 32.0F));
        // A stroke colour of 0 means no outline, and the width is then ignored.
        if (strokeColor != 0) {
            drawable.setStroke(ViewUtils.dpToPx(context, strokeWidthDp), strokeColor);
        }
        return drawable;
    }

    /**
     * A filled rounded shape with no outline.
     */
    public final Drawable createSolidBackground(Context context, int color) {
        return createRoundedDrawable(context, color, 0, 0);
    }

    public final Drawable createIconLayer(Context context) {
        int borderColor = ColorUtils.resolveColor(context, ColorRes.BORDER);
        // Transparent fill with a 2dp border in the theme's border colour.
        Drawable background = createRoundedDrawable(context, 0, borderColor, 2);
        Drawable glyph = ActivityUtils.getDrawable(context, DrawableRes.ICON_GLYPH);
        // The glyph may be missing; it is tinted to match the border only when it is present.
        if (glyph != null) {
            glyph.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, glyph});
        int inset = ViewUtils.dpToPx(context, 16.0F);
        // Layer 1 is the glyph, inset 16dp on every side so that it sits inside the border.
        layerDrawable.setLayerInset(1, inset, inset, inset, inset);
        return layerDrawable;
    }

    public ColorChoice getSelectedItem() {
        // Out-of-range positions, including NO_POSITION, give null instead of throwing.
        if (selectedPosition < 0 || selectedPosition >= items.size()) return null;
        return items.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public final void notifyItemSafely(MultiTypeAdapter adapter, int position) {
        // Keeps NO_POSITION and indices past the end away from notifyItemChanged.
        if (position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    public void bindItem(ItemViewHolder holder, ColorChoice color) {
        super.onBindItem(holder, color);

        Context context = holder.itemView.getContext();
        // Each cell is forced to 48dp wide and to the full height of its parent.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewUtils.dpToPx(context, 48.0F),
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView icon = holder.findView(ItemLayout.ICON);
        if (color instanceof ColorOption) {
            ColorOption colorOption = (ColorOption) color;
            int backgroundColor = colorOption.getColor();
            // Colour 0 is drawn as an empty swatch with a 1dp border, so an option with no fill
            // stays visible.
            Drawable backgroundDrawable = backgroundColor == 0
                    ? createRoundedDrawable(context, 0, ColorUtils.resolveColor(context, ColorRes.BORDER), 1)
                    : createSolidBackground(context, backgroundColor);
            icon.setImageDrawable(backgroundDrawable);
            icon.setContentDescription(colorOption.getDescription());
        } else if (color instanceof EqualityMarker) {
            icon.setImageDrawable(createIconLayer(context));
            icon.setContentDescription(context.getString(ResourceIds.ICON_DESCRIPTION));
        }

        // Selection is read at bind time: the selected cell gets an accent fill as the icon's
        // background, and other cells use the default item background.
        Drawable foregroundDrawable = holder.getPosition() == selectedPosition
                ? createSolidBackground(context, ActivityUtils.getColor(context, ColorRes2.ACCENT))
                : ActivityUtils.getDrawable(context, DrawableRes.ITEM_BACKGROUND);
        ViewUtils.setBackgroundDrawable(icon, foregroundDrawable);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        return new ItemViewHolder(ItemLayout.iconOnly().inflate(parent));
    }

    public void setSelectedItem(ColorChoice item) {
        // Resetting first means a null or unmatched item leaves nothing selected, and the first
        // equal item wins; no rows are notified, so visible cells change only when rebound.
        selectedPosition = RecyclerView.NO_POSITION;
        if (item == null) return;
        for (int index = 0, count = items.size(); index < count; index++) {
            if (item.equals(items.get(index))) {
                selectedPosition = index;
                break;
            }
        }
    }

    public void setSelectedPosition(MultiTypeAdapter adapter, int position) {
        // The same position returns early; otherwise the previous and new cells are rebound, and
        // notifyItemSafely skips any out-of-range value.
        if (selectedPosition == position) return;
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemSafely(adapter, previousPosition);
        notifyItemSafely(adapter, selectedPosition);
    }
}
