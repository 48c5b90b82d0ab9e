/*
 * Builds and binds a one-line row for a VariableItem: a title at the start and a value that fills
 * the remaining width, aligned to the end. createViewHolder assembles both TextViews in code
 * inside a horizontal LinearLayout. bindViewHolder casts the holder and item, and bindItem then
 * attaches click listeners and fills the two views by their ids.
 */
package unnamed;

import builder.ViewBuilder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import ui.ThemeDrawables;
import com.valmeno.support.utils.ViewUtils;

/**
 * Binder for rows showing a VariableItem's title and value.
 */
public class InfoItemDelegate extends ClickableAdapter {

    /**
     * The ids are generated once per process and shared by every row, so bindItem can find both
     * views in any holder built here.
     */
    public static final int titleViewId = ViewUtils.generateViewId();
    public static final int valueViewId = ViewUtils.generateViewId();

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindItem((BaseViewHolder) holder, (VariableItem) item);
    }

    public void bindItem(@NonNull BaseViewHolder holder, @NonNull VariableItem item) {
        // Listeners from ClickableAdapter are bound to each item before its text is set.
        super.bindListeners(holder, item);
        holder.setText(titleViewId, item.getTitle());
        holder.setText(valueViewId, item.getValue());
    }

    @Override
    public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
        // -2 is WRAP_CONTENT, so the title takes only the width its text needs.
        final var vaTitle = (TextView) new ViewBuilder(
                new TextView(context),
                new LinearLayout.LayoutParams(-2, -2)
        )
                .setId(titleViewId)
                .setGravity(Gravity.CENTER_VERTICAL)
                .applyTo(widget -> {
                    final var textView = (TextView) widget;
                    // Title text is monospace
                    TextViewHelper.setTextSizePx(textView, ThemeDrawables.getItemPadding(context));
                    textView.setTextColor(ThemeDrawables.getTextColor(context));
                    textView.setTypeface(Typeface.MONOSPACE);
                })
                .getView();

        // A width of 0 with weight 1 gives the value all the space left after the title, and END
        // gravity pushes its text to the end of the row.
        final var vaValue = (TextView) new ViewBuilder(
                new TextView(context),
                new LinearLayout.LayoutParams(0, -2)
        )
                .setId(valueViewId)
                .setGravity(Gravity.CENTER_VERTICAL)
                .setPaddingStartDp(1, 16)
                .setLayoutWeight(1.0F)
                .applyTo(widget -> {
                    final var textView = (TextView) widget;
                    textView.setGravity(Gravity.END);
                    TextViewHelper.setTextSizePx(textView, ThemeDrawables.getIconSize(context));
                    textView.setTextColor(ThemeDrawables.getErrorColor(context));
                })
                .getView();

        // -1 is MATCH_PARENT, so the row spans the list's width while wrapping its height.
        final ViewGroup vaContainer = (LinearLayout) new ViewBuilder(
                new LinearLayout(context),
                new FrameLayout.LayoutParams(-1, -2)
        )
                .setBackgroundResource(ResourceIds10.itemBackground)
                .setPaddingVerticalDp(1, 12)
                .setPaddingHorizontal(ViewUtils.dpToPx(context, 16.0F))
                .applyTo(widget -> ((LinearLayout) widget).setOrientation(LinearLayout.HORIZONTAL))
                .getView();
        // The title is added first, so it sits at the start of the horizontal row.
        vaContainer.addView(vaTitle);
        vaContainer.addView(vaValue);
        return new BaseViewHolder(vaContainer);
    }
}
