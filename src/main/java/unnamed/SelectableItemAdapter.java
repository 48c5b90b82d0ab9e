/*
 * Binds setting items into fixed-size cells and marks at most one position as selected. A
 * ColorItem gets a filled circle in its color, or an outlined empty ring when the color is 0. A
 * CustomImageItem gets a ring with a tinted icon layered inside it. The selected cell gets a
 * filled background in the selected color, and every other cell gets the default item background.
 * setSelectedPosition moves the mark and asks the given adapter to redraw only the old and new
 * rows. selectItem sets the position without notifying anything, so its caller must refresh the
 * list.
 */
package unnamed;

import app.resources.ids.ColorIds;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class SelectableItemAdapter extends ClickableAdapter {
    public final List items;

    /**
     * -1 means nothing is selected; getSelectedItem returns null for it and notifyItemIfValid
     * ignores it.
     */
    public int selectedPosition = -1;

    public SelectableItemAdapter(List items) {
        this.items = items;
    }

    @Override
    public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        View view = ViewFactory.getInstance().inflate(parent);
        return new BaseViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindItemView((BaseViewHolder) holder, (SettingItem) item);
    }

    public void bindItemView(BaseViewHolder vh, SettingItem item) {
        // Click wiring is left to the parent adapter before this method styles the cell.
        super.bindListeners(vh, item);

        Context context = vh.itemView.getContext();
        // Every cell is forced to 48dp wide and as tall as its parent, whatever the inflated
        // layout asked for.
        vh.itemView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewUtils.dpToPx(context, 48.0F), ViewGroup.LayoutParams.MATCH_PARENT)
        );

        ImageView imageView = (ImageView) vh.findView(ViewFactory.iconId);

        if (item instanceof ColorItem) {
            ColorItem colorItem = (ColorItem) item;
            int color = colorItem.getColor();
            // A color of 0 is treated as no color: instead of an invisible filled shape, the cell
            // shows an empty ring with a 1dp outline in the theme's outline color.
            Drawable icon = (color == 0)
                    ? createBackgroundDrawable(context, 0, ColorUtils2.resolveColor(context, ThemeAttrs.outlineColor), 1)
                    : createCircleIcon(context, color);
            imageView.setImageDrawable(icon);
            imageView.setContentDescription(colorItem.getName());
        } else if (item instanceof CustomImageItem) {
            imageView.setImageDrawable(createLayeredIcon(context));
            imageView.setContentDescription(context.getString(ResourceIds7.customColor));
        }

        // Selection is compared with the holder's current adapter position, so a row must be
        // rebound through notifyItemChanged before its background follows a change to
        // selectedPosition.
        ViewUtils.setBackgroundCompat(imageView,
                (vh.getAdapterPosition() == selectedPosition)
                        ? createCircleIcon(context, ResourceUtils.getColor(context, ColorIds.selectedBackground))
                        : ResourceUtils.getDrawable(context, ResourceIds10.itemBackground)
        );
    }

    /**
     * The corner radius of 32dp is more than half of a 48dp side, so the shape draws as a circle
     * or pill. A stroke is added only when borderColor is nonzero, so a zero border color means no
     * outline whatever the width.
     */
    public final Drawable createBackgroundDrawable(Context context, int fillColor, int borderColor, int borderWidthDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(ViewUtils.dpToPx(context, 32.0F));
        if (borderColor != 0) {
            drawable.setStroke(ViewUtils.dpToPx(context, borderWidthDp), borderColor);
        }
        return drawable;
    }

    public final Drawable createCircleIcon(Context context, int color) {
        // A border color of 0 skips the stroke, which leaves a plain filled circle.
        return createBackgroundDrawable(context, color, 0, 0);
    }

    public final Drawable createLayeredIcon(Context context) {
        int borderColor = ColorUtils2.resolveColor(context, ThemeAttrs.outlineColor);

        Drawable border = createBackgroundDrawable(context, 0, borderColor, 2);
        Drawable icon = ResourceUtils.getDrawable(context, ResourceIds10.customIcon);
        if (icon != null) {
            // SRC_IN makes the icon's opaque pixels take the outline color, so the icon matches
            // the 2dp ring drawn around it.
            icon.setColorFilter(borderColor, PorterDuff.Mode.SRC_IN);
        }

        LayerDrawable layered = new LayerDrawable(new Drawable[]{ border, icon });
        int inset = ViewUtils.dpToPx(context, 16.0F);
        // Layer 1 is the icon. It is inset 16dp on every side, so in a 48dp cell it fills the
        // central 16dp square inside the ring.
        layered.setLayerInset(1, inset, inset, inset, inset);
        return layered;
    }

    public SettingItem getSelectedItem() {
        // The bounds check keeps a stale position from throwing after the list has shrunk.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            return (SettingItem) items.get(selectedPosition);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(MultiTypeAdapter adapter, int newPosition) {
        // Reselecting the current position returns early, so no rows are redrawn.
        if (selectedPosition == newPosition) return;

        int oldPosition = selectedPosition;
        selectedPosition = newPosition;

        // Both rows are redrawn: the old one loses the selected background and the new one gains
        // it. A -1 on either side is skipped.
        notifyItemIfValid(adapter, oldPosition);
        notifyItemIfValid(adapter, selectedPosition);
    }

    public void selectItem(SettingItem itemToSelect) {
        // The position is cleared first, so a null or absent item leaves nothing selected. When
        // the list holds duplicates, the first equal entry wins.
        selectedPosition = -1;
        if (itemToSelect == null) return;

        for (int i = 0, size = items.size(); i < size; i++) {
            if (itemToSelect.equals(items.get(i))) {
                selectedPosition = i;
                break;
            }
        }
    }

    public final void notifyItemIfValid(MultiTypeAdapter adapter, int position) {
        // The position is checked against the passed adapter's count, not against this class's
        // items list.
        if (position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }
}
