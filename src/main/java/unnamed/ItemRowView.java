/*
 * Builds a list row with a primary text line, a secondary text of up to three lines and a check
 * box, placed by RelativeLayout rules that refer to fixed view ids. The code and XML constructors
 * always build the left-to-right arrangement. The boolean constructor can mirror it, swapping the
 * alignment flags and the side that carries the check box margin. The check box only shows state,
 * since it takes neither clicks nor focus.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class ItemRowView extends RelativeLayout {
    /**
     * Generated once per class, so every row uses the same three ids. This works because the
     * layout rules are resolved inside each row separately.
     */
    public static final int primaryTextId = ViewUtils.generateViewId();
    public static final int secondaryTextId = ViewUtils.generateViewId();
    public static final int checkBoxId = ViewUtils.generateViewId();

    public ItemRowView(Context context) {
        this(context, null);
    }

    public ItemRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildChildren(false);
    }

    public ItemRowView(Context context, boolean isRtl) {
        super(context);
        buildChildren(isRtl);
    }

    /**
     * Each call appends three new children, so calling it again on a row that is already built
     * duplicates them.
     */
    public final void buildChildren(boolean isRtl) {
        final Context context = getContext();
        final int padding = ViewUtils.dpToPx(context, 20.0f);
        final int secondaryPadding = ViewUtils.dpToPx(context, 16.0f);
        // ViewBuilder alignment flags; the side of the check box decides them
        final int startAlign = isRtl ? 1 : 8;
        final int endAlign = isRtl ? 4 : 2;
        // 16dp of padding on the sides and 20dp above and below.
        setPadding(secondaryPadding, padding, secondaryPadding, padding);
        ViewUtils.setBackgroundCompat(ItemRowView.this,
                ResourceUtils.getDrawable(context, DrawableIds.itemBackground));

        // Both texts refer to checkBoxId before the check box is added. RelativeLayout resolves
        // its rules at layout time, so the order of the addView calls does not matter.
        final TextView primaryTextView = (TextView) new ViewBuilder(new TextView(context),
                new LayoutParams(-1, -2))
                .setId(primaryTextId).setAlignment(startAlign).addRules(endAlign, checkBoxId)
                .applyTo(new ViewBuilder.ViewConsumer() {
                    @Override
                    public void accept(Object value) {
                        style((TextView) value);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ThemeColors.resolve(context,
                                ThemeAttrs.textColorPrimary));
                        // The primary text stays on one line and ends with an ellipsis when it is
                        // too long.
                        view.setMaxLines(1);
                        view.setLines(1);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                ResourceUtils.getDimension(context, DimenRes.primaryTextSize));
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        ViewStyles.setRtlDirection(view);
                        TextViewUtils.applyTypefaceStyle(view);
                    }
                }).getView();

        final TextView secondaryTextView = (TextView) new ViewBuilder(new TextView(context),
                new LayoutParams(-1, -2))
                .setId(secondaryTextId).setAlignment(startAlign).addRules(endAlign, checkBoxId)
                .addRules(32, primaryTextId).setTopMarginDp(1, 0)
                .applyTo(new ViewBuilder.ViewConsumer() {
                    @Override
                    public void accept(Object value) {
                        final TextView textView = (TextView) value;
                        style(textView);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ThemeColors.resolve(context,
                                ThemeAttrs.textColorSecondary));
                        // The secondary text may wrap to three lines before it is cut off with an
                        // ellipsis.
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                ResourceUtils.getDimension(context, DimenRes.secondaryTextSize));
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        ViewStyles.setRtlDirection(view);
                    }
                }).getView();

        // The check box is 20dp tall and keeps 18dp from the text on the side facing it: the end
        // margin in left-to-right rows, and the start margin when isRtl is true.
        final CheckBox checkBox = (CheckBox) new ViewBuilder(new CheckBox(context),
                new LayoutParams(-2, ViewUtils.dpToPx(context, 20.0f)))
                .setId(checkBoxId)
                .setAlignment(isRtl ? 8 : 1)
                .setAlignment(144)
                .setMarginStart(ViewUtils.dpToPx(context, isRtl ? 18.0f : 0.0f))
                .setMarginEnd(ViewUtils.dpToPx(context, isRtl ? 0.0f : 18.0f))
                .applyTo(given -> {
                    final CheckBox view = (CheckBox) given;
                    // Not clickable or focusable, so taps and focus go to the row, and the row's
                    // owner must set the checked state.
                    view.setClickable(false);
                    view.setFocusable(false);
                    // Its button image is the selectable background that ThemeDrawables creates
                    // for this context.
                    view.setButtonDrawable(ThemeDrawables.createSelectableBackground(view.getContext()));
                }).getView();

        addView(primaryTextView);
        addView(secondaryTextView);
        addView(checkBox);
    }
}
