/*
 * Builds and binds the rows of a folder tree list. onCreateViewHolder makes one single-line text
 * row with a folder icon and theme colours. bindFolder then fills in the title, indents the row by
 * the node's tree level and chooses a background from the node's selection state and the
 * highlightEnabled flag. Both flags are read at bind time, so a change affects only rows bound
 * after it.
 */
package app.bookmark.edit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DrawableTextView;

import app.adapter.ItemBinder;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import ui.list.ItemViewHolder;

import androidx.core.view.ViewCompat;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class FolderItemBinder extends ItemBinder {

    /**
     * When true, selected rows get a rounded solid background and unselected rows get the rounded
     * selectable drawable; when false, both use square variants.
     */
    public boolean highlightEnabled;
    // Vertical padding of each row, in dp
    public int verticalPadding = 14;

    @Override
    public ItemViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        // The padding set here is only a starting value: bindFolder replaces all four sides with
        // relative padding on every bind.
        TextView textView = new ViewBuilder<>(new DrawableTextView(context),
                new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                .padding(ViewUtils.dpToPx(context, 20f))
                .paddingHorizontal(ViewUtils.dpToPx(context, 16f))
                .background(ActivityUtils.getDrawable(context, DrawableRes.selectable))
                .apply(v -> {
                    // Width and height both use the same icon dimension, so the folder icon is
                    // drawn square.
                    v.setDrawableSize(
                            ActivityUtils.getDimensionPixelSize(context, DimenRes.iconSize),
                            ActivityUtils.getDimensionPixelSize(context, DimenRes.iconSize));
                    v.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 16f));
                    v.setDrawableTint(ColorUtils.resolveColor(context, ColorRes.textColor));
                    v.setTextColor(ColorUtils.resolveColor(context, ColorRes.textColor));
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(v.getContext()));
                    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(v,
                            SkinDrawables.getDrawable(context, DrawableRes.folder, ResourceIds.skinFolderIcon),
                            null,
                            null,
                            null);
                    ViewStyles.setSingleLineFading(v);
                    ViewStyles.setRtlTextDirection(v);
                    TextViewUtils.applyDefaultTypeface(v);
                })
                .build();
        return new ItemViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Any item routed to this binder must be a FolderNode and the holder an ItemViewHolder, or
        // the casts throw ClassCastException.
        bindFolder(((ItemViewHolder) holder), ((FolderNode) item));
    }

    public void bindFolder(ItemViewHolder holder, FolderNode item) {
        super.bindItem(holder, item);

        Context context = holder.getContext();
        DrawableTextView itemView = (DrawableTextView) holder.itemView;
        // A folder whose id is empty is the tree root and is shown with the root-folder string
        // instead of its own title.
        itemView.setText(StringUtils.isEmpty(item.getFolder().getId())
                ? context.getString(ResourceIds.rootFolder) : item.getFolder().getTitle());
        // Start padding is 16dp times (level + 1), capped at 10 steps: level 0 gives 16dp, level 2
        // gives 48dp, and level 9 or deeper stays at 160dp. Top and bottom use verticalPadding,
        // 14dp by default.
        ViewCompat.setPaddingRelative(itemView,
                ViewUtils.dpToPx(context, 16f) * Math.min(10, item.getLevel() + 1),
                ViewUtils.dpToPx(context, verticalPadding),
                ViewUtils.dpToPx(context, 16f),
                ViewUtils.dpToPx(context, verticalPadding));

        Drawable itemBg;
        if (item.isSelected()) {
            if (highlightEnabled) {
                itemBg = new DrawableBuilder()
                        .solidColor(ActivityUtils.getColor(context, ColorRes2.selectedBackground))
                        .cornerRadius(ActivityUtils.getDimensionPixelSize(context, DimenRes.cornerRadius))
                        .build();
            } else {
                // Without highlighting, a selected row is filled edge to edge with the selection
                // colour and has no rounded corners.
                itemBg = new ColorDrawable(ActivityUtils.getColor(context, ColorRes2.selectedBackground));
            }
        } else {
            // Unselected rows keep a touch-feedback drawable, and its shape follows the highlight
            // flag.
            itemBg = ActivityUtils.getDrawable(context,
                    highlightEnabled ? DrawableRes.selectableRounded : DrawableRes.selectable);
        }
        ViewUtils.setBackgroundDrawable(itemView, itemBg

        );
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }
}
