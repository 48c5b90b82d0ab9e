/*
 * Builds and binds rows for a tree of keyed entries: a tappable handle icon followed by a title,
 * indented by depth and highlighted when selected. onCreateViewHolder builds the row in code with
 * the handle at child 0 and the label at child 1, and bindItem relies on that order. Tapping the
 * handle reports the entry's key to the listener only while clickable is set. The handle's icon
 * and spoken description follow the item's reversed flag.
 */
package unnamed;

import app.resources.ids.ResourceIds;
import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public final class SelectableDelegate extends ClickableAdapter {
    public final OnSelectListener listener;
    /**
     * -1 marks the value as unset; initTextSize fills it in once.
     */
    public int textSize = -1;
    public boolean clickable = true;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public SelectableDelegate(OnSelectListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object ed) {
        bindItem((BaseViewHolder) holder, (FlaggedKey) ed);
    }


    public void initTextSize(int size) {
        // Sets the value only the first time and only for a non-zero size. Examples: size 10 gives
        // 14 - (10 - 6) / 2 = 12, size 4 gives 14, and any size of 22 or more is capped at 14 - 8
        // = 6.
        if (textSize < 0 && size != 0) {
            int blendSize = size <= 6 ? 0 : Math.min((size - 6) / 2, 8);
            textSize = 14 - blendSize;
        }
    }

    public void bindItem(BaseViewHolder holder, FlaggedKey item) {
        super.bindListeners(holder, item);

        Context context = holder.getContext();
        final LinearLayout layout = (LinearLayout) holder.itemView;
        final ImageView handle = (ImageView) layout.getChildAt(0);
        final TextView label = (TextView) layout.getChildAt(1);
        final String title;
        // An empty key gets the fixed Pb string as its title instead of the entry's own title.
        if (item.getEntry().getKey().isEmpty()) {
            title = context.getString(ResourceIds.resPb);
        } else {
            title = item.getEntry().getTitle();
        }
        label.setText(title);
        // textSize, read as dp, becomes the label's top and bottom padding, and twice that value
        // plus the DimenRes.f size sets the row's minimum height.
        final int minimumSize = ViewUtils.dpToPx(context, textSize);
        layout.setMinimumHeight(minimumSize * 2 + ResourceUtils.getDimensionPixelSize(context, DimenRes.f));

        ViewAnimator.setPaddingRelative(label, ViewUtils.dpToPx(context, 3.0F), minimumSize, 0, minimumSize);
        // Indentation is 16 dp per depth level plus 3, capped at 9 levels: depth 2 gives 35 dp,
        // and any depth of 9 or more gives 147 dp.
        final int leftPadding = ViewUtils.dpToPx(context, Math.min(9, item.getDepth()) * 16 + 3);
        ViewAnimator.setPaddingRelative(layout, leftPadding, 0, ViewUtils.dpToPx(context, 16.0F), 0);
        layout.setSelected(item.isSelected());

        final Drawable background = item.isSelected() ? new ColorDrawable(
                ResourceUtils.getColor(context, ColorRes.c)) :
                ResourceUtils.getDrawable(context, ResourceIds10.resLowerE);
        ViewUtils.setBackgroundCompat(layout, background);
        final boolean reversed = item.isReversed();
        final int iconId = reversed ? ResourceIds10.resLowerS0 : ResourceIds10.resLowerQ0;
        handle.setImageDrawable(SkinDrawables.getDrawable(context, iconId, reversed ? ResourceIds.resFe : ResourceIds.resDe));
        handle.setOnClickListener(v -> {
            // clickable is read at tap time, so updateClickable affects taps at once, while focus,
            // accessibility, description and background change only when the row is bound again.
            if (clickable) {
                listener.onSelect(item.getEntry().getKey());
            }
        });
        handle.setFocusable(clickable);
        ViewAnimator.setImportantForAccessibility(handle, clickable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int flag = item.isReversed() ? ResourceIds.resE3 : ResourceIds.resG3;
        handle.setContentDescription(clickable ? context.getString(flag, title) : null);
        ViewUtils.setBackgroundCompat(handle, clickable ? ResourceUtils.getDrawable(context, ResourceIds10.resLowerD) : null);
    }


    @Override
    public BaseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the full width and wraps
        // its height.
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

        int handleWidth = ViewUtils.dpToPx(context, 48.0F);
        final ImageView handleView = new ImageView(context);
        int handlePadding = ViewUtils.dpToPx(context, 13.0F);
        handleView.setPadding(handlePadding, 0, handlePadding, 0);
        handleView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        androidx.core.widget.ImageViewCompat.setImageTintList(handleView, ColorStateList.valueOf(ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr13)));
        layout.addView(handleView, new LinearLayout.LayoutParams(handleWidth, -1));

        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr13));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getIconSize(context));
        ViewStyles.enableFadingEdge(label);
        ViewStyles.setRtlDirection(label);
        TextViewUtils.applyTypefaceStyle(label);
        // Zero width with weight 1 lets the label take all the space left after the 48 dp handle.
        layout.addView(label, new LinearLayout.LayoutParams(0, -2, 1));

        return new BaseViewHolder(layout);
    }

    public boolean updateClickable(boolean clickable) {
        // Returns whether the flag actually changed, so a caller can rebind rows only when needed.
        boolean changed = this.clickable != clickable;
        this.clickable = clickable;
        return changed;
    }

}
