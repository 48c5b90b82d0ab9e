/*
 * Renders one FolderItem as a single-line row with an icon at the start. createViewHolder builds
 * and styles a DrawableTextView once per holder, and bind sets the text, padding, background and
 * icon for each item. The constructor flag chooses the highlighted or the normal background for
 * every row this binder draws.
 */
package app.bookmark.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import builder.ViewBuilder;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.DrawableTextView;
import androidx.core.view.ViewCompat;
import ui.list.ItemViewHolder;
import res.Colors;
import res.Dimens;
import res.Drawables;
import ui.ThemeDrawables;

public class FolderItemDelegate extends ItemBinder {
    /**
     * Fixed for the binder's lifetime, so highlighted and plain rows need separate binder
     * instances.
     */
    public final boolean highlighted;

    public FolderItemDelegate(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item) {
        // The casts assume this binder only receives FolderItem data and holders built by its own
        // createViewHolder.
        bindText((ItemViewHolder) holder, (FolderItem) item);
    }

    public void bindText(ItemViewHolder holder, FolderItem item) {
        super.onBind(holder, item);

        Context context = holder.getContext();
        DrawableTextView textView = (DrawableTextView) holder.itemView;
        textView.setText(item.getTitle());

        // On every bind the padding becomes 16 dp start/end and 14 dp top/bottom, replacing the
        // 20/16 dp set at creation. Relative padding follows right-to-left layouts.
        int paddingLeftRight = ViewUtils.dpToPx(context, 16);
        int paddingTopBottom = ViewUtils.dpToPx(context, 14);
        ViewCompat.setPaddingRelative(textView, paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

        if (highlighted) {
            ViewUtils.setBackgroundDrawable(textView, ActivityUtils.getDrawable(context, Drawables.bg_item_highlighted));
        } else {
            ViewUtils.setBackgroundDrawable(textView, ActivityUtils.getDrawable(context, Drawables.bg_item));
        }

        // The item icon goes on the start side at its intrinsic bounds; a null icon leaves that
        // side empty.
        androidx.core.widget.TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, item.getIcon(),
                null, null, null);
    }

    @Override
    public ItemViewHolder createViewHolder(Context context, ViewGroup parent) {
        DrawableTextView titleView = new DrawableTextView(context);

        // Width fills the parent and height wraps the single line of text.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView itemView = (TextView) new ViewBuilder(titleView, layoutParams)
                .setPaddingHorizontal(ViewUtils.dpToPx(context, 20))
                .setPaddingVertical(ViewUtils.dpToPx(context, 16))
                .apply(view -> {
                    DrawableTextView textView = (DrawableTextView) view;
                    // Both icon dimensions use the folder_icon_size dimension.
                    textView.setDrawableSize(ActivityUtils.getDimensionPixelSize(context, Dimens.folder_icon_size),
                            ActivityUtils.getDimensionPixelSize(context, Dimens.folder_icon_size));
                    textView.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 18));
                    // Icon tint and text share the item_foreground color.
                    textView.setDrawableTint(ColorUtils.getColor(context, Colors.item_foreground));
                    textView.setTextColor(ColorUtils.getColor(context, Colors.item_foreground));
                    // getTitleSize is applied as pixels, hence COMPLEX_UNIT_PX.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ThemeDrawables.getTitleSize(context));
                    // Long titles stay on one line and end in an ellipsis.
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                })
                .build();

        return new ItemViewHolder(itemView);
    }
}
