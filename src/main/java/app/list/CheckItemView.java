/*
 * Builds the CheckItemView row entirely in code: a one-line title, a subtitle of up to three lines
 * and a checkbox the user cannot click, all placed by RelativeLayout rules through ViewBuilder.
 * The three ids are static, generated once per class load and shared by every instance, so
 * adapters find the children through them instead of holding references. Every constructor ends in
 * initViews, so the children exist before any bind.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;

import app.util.ViewStyles;

import builder.ViewBuilder;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class CheckItemView extends RelativeLayout {

    /**
     * Generated once when the class loads; all rows share these ids, and CheckItemAdapter passes
     * them to its holder lookups.
     */
    public static final int titleId = ViewUtils.generateId();
    public static final int subtitleId = ViewUtils.generateId();
    public static final int checkboxId = ViewUtils.generateId();

    public CheckItemView(Context context) {
        this(context, null);
    }

    public CheckItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        final Context context = getContext();

        // Converts 20 dp and 16 dp to pixels for the current display density before they are used
        // as padding.
        final int paddingVertical = ViewUtils.dpToPx(context, 20);
        final int paddingHorizontal = ViewUtils.dpToPx(context, 16);

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        ViewUtils.setBackgroundDrawable(this, ActivityUtils.getDrawable(context, DrawableRes.itemBackground));

        // The title refers to checkboxId before the checkbox is added. RelativeLayout resolves
        // rules by id at measure time, so the add order at the end does not matter.
        TextView titleView = (TextView) new ViewBuilder(new TextView(context), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                .id(titleId)
                .rule(8)
                .ruleTo(2, checkboxId)
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
                        // Setting both the maximum and the fixed line count to one keeps the title
                        // at a constant single-line height, and long text is cut with an ellipsis
                        // at the end.
                        view.setMaxLines(1);
                        view.setLines(1);
                        // getDimension already returns pixels, so the size is set in PX units to
                        // avoid scaling it a second time.
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
                        view.setEllipsize(TextUtils.TruncateAt.END);

                        ViewStyles.setRtlTextDirection(view);
                        TextViewUtils.applyDefaultTypeface(view);

                    }
                })
                .build();

        TextView subtitleView = (TextView) new ViewBuilder(new TextView(context), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                .id(subtitleId)
                .rule(8)
                .ruleTo(2, checkboxId)
                .ruleTo(32, titleId)
                .marginTop(TypedValue.COMPLEX_UNIT_DIP, 0)
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.textSecondary));
                        // The subtitle grows to at most three lines before it is ellipsized.
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizeSecondary));

                        view.setEllipsize(TextUtils.TruncateAt.END);

                        ViewStyles.setRtlTextDirection(view);
                    }
                })
                .build();

        // The height is fixed at 20 dp while the width wraps the button drawable, with an 18 dp
        // end margin.
        CheckBox checkBox = (CheckBox) new ViewBuilder(new CheckBox(context), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(context, 20)))
                .id(checkboxId)
                .rule(1)
                .rule(144)
                .marginEnd(ViewUtils.dpToPx(context, 18))
                .apply(g -> {
                    CheckBox view = (CheckBox) g;
                    // The checkbox is neither clickable nor focusable, so taps and focus go to the
                    // row rather than the box; the adapter sets its state only through setChecked.
                    view.setClickable(false);
                    view.setFocusable(false);
                    view.setButtonDrawable(ThemeDrawables.getTintedDrawable(view.getContext()));
                })
                .build();

        addView(titleView);
        addView(subtitleView);
        addView(checkBox);
    }

}
