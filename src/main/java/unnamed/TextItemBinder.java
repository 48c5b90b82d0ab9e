/*
 * RecyclerView binder that shows bookmark folders as indented, tappable text rows.
 * createViewHolder builds one styled text view with a folder icon. onBind casts each item to
 * BookmarkFolderWrapper and hands it to bindItem. bindItem sets the click listeners, the folder
 * name, an indent that grows with depth, and a background. The background depends on both the
 * item's own selection state and this binder's selected flag.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.ColorIds;
import builder.ViewBuilder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ShapeBuilder;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;

public class TextItemBinder extends ClickableAdapter {
    /**
     * Switches the background style for every row: a rounded shape for the chosen item and the
     * selected item background for the others. It has effect only on rows bound after setSelected.
     */
    public boolean selected;
    /**
     * Top and bottom padding in dp, applied on each bind rather than at creation, so a change
     * reaches the rows bound after it.
     */
    public int paddingDp = 14;

    @Override
    public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        // The padding set here is replaced on every bind by setPaddingRelative in bindItem; the
        // background drawable is replaced too.
        final TextView v = (TextView)
          new ViewBuilder(new DrawableSizedTextView(context),
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            .setPaddingVertical(ViewUtils.dpToPx(context, 20.0F))
            .setPaddingHorizontal(ViewUtils.dpToPx(context, 16.0F))
            .setBackgroundDrawable(ResourceUtils.getDrawable(context,
                ResourceIds10.itemBackground))
            .applyTo(v1 -> {
                // Icon size, tint and text color come from theme values resolved once per view
                // holder, so a theme change needs new holders.
                DrawableSizedTextView textView = (DrawableSizedTextView) v1;
                textView.setDrawableSize(
                    ResourceUtils.getDimensionPixelSize(context, DimenRes.iconSize),
                    ResourceUtils.getDimensionPixelSize(context, DimenRes.iconSize));
                textView.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 16.0F));
                textView.setDrawableTint(
                    ColorUtils2.resolveColor(context, ThemeAttrs.iconTint));
                textView.setTextColor(
                    ColorUtils2.resolveColor(context, ThemeAttrs.iconTint));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ThemeDrawables.getIconSize(textView.getContext()));
                // Puts the folder icon on the start side, so it follows layout direction together
                // with the RTL setting below.
                TextViewHelper.setRelativeCompoundDrawables(textView,
                    SkinDrawables.getDrawable(context,
                        ResourceIds10.folderIcon, ResourceIds7.folderIconLabel),
                    null, null, null);
                ViewStyles.enableFadingEdge(textView);
                ViewStyles.setRtlDirection(textView);
                TextViewUtils.applyTypefaceStyle(textView);
            })
            .getView();
        return new BaseViewHolder(v);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, Object item) {
        // Any item that is not a BookmarkFolderWrapper fails this cast with ClassCastException.
        bindItem((BaseViewHolder) viewHolder, (BookmarkFolderWrapper) item);
    }

    public void bindItem(BaseViewHolder viewHolder, BookmarkFolderWrapper item) {
        // Listeners are wired first so they are attached even if a later step throws.
        super.bindListeners(viewHolder, item);
        Context context = viewHolder.getContext();
        TextView v = (DrawableSizedTextView) viewHolder.itemView;
        // A folder with an empty id is shown under the root folder name from resources instead of
        // its own title.
        v.setText(StringUtils.isEmpty(item.getFolder().getId()) ?
            context.getString(ResourceIds7.rootFolderName) : item.getFolder().getTitle());
        // Start padding is 16dp times min(10, level+1): level 0 gives 16dp, level 3 gives 64dp,
        // and level 9 or deeper stays at 160dp.
        ViewCompat.setPaddingRelative(v,
            ViewUtils.dpToPx(context, 16.0F) * Math.min(10, item.getLevel() + 1),
            ViewUtils.dpToPx(context, paddingDp),
            ViewUtils.dpToPx(context, 16.0F),
            ViewUtils.dpToPx(context, paddingDp));

        Drawable background;
        // A chosen item gets the selected color, as a rounded shape when the binder is selected
        // and as a flat color otherwise. Other items use a background resource chosen by the same
        // flag.
        if (item.isSelected()) {
            background = selected ? new ShapeBuilder().setColor(
                ResourceUtils.getColor(context, ColorIds.selectedColor))
                .setCornerRadius(ResourceUtils.getDimensionPixelSize(context, DimenRes.cornerRadius)).build() :
                new ColorDrawable(ResourceUtils.getColor(context, ColorIds.selectedColor));
        } else {
            background = ResourceUtils.getDrawable(context,
                selected ? ResourceIds10.selectedItemBackground : ResourceIds10.itemBackground);
        }
        ViewUtils.setBackgroundCompat(v, background);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
