/*
 * Builds in code the row used by CheckableItemAdapter: a title and a subtitle of up to three
 * lines, stacked beside a checkbox and placed with ViewBuilder rules. Unlike CheckItemView, the
 * checkbox takes a start margin, and both text views get the default typeface. The static ids are
 * generated once per class and shared by all instances. Every constructor runs initViews, so the
 * children exist before binding.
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

public class CheckableItemView extends RelativeLayout {

    /**
     * There is one id per child, generated at class load and shared across all rows;
     * CheckableItemAdapter passes them to ItemViewHolder lookups.
     */
    public static final int titleId = ViewUtils.generateId();
    public static final int subtitleId = ViewUtils.generateId();
    public static final int checkboxId = ViewUtils.generateId();

    public CheckableItemView(Context context) {
        this(context, null);
    }


    public CheckableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableItemView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        initViews();
    }

    public final void initViews() {
        final Context context = getContext();

        // Padding is 20 dp top and bottom and 16 dp on each side, converted to pixels for the
        // display density.
        final int paddingVertical = ViewUtils.dpToPx(context, 20);
        final int paddingHorizontal = ViewUtils.dpToPx(context, 16);

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        ViewUtils.setBackgroundDrawable(this, ActivityUtils.getDrawable(context, DrawableRes.itemBackground));

        // The title's rules name checkboxId before the checkbox is added. RelativeLayout resolves
        // rules by id during layout, so the add order at the end is free.
        TextView titleView = (TextView) new ViewBuilder(new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .id(titleId)
                .rule(1)
                .ruleTo(4, checkboxId)
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
                        view.setMaxLines(1);
                        // With both the maximum and the fixed line count at one, the title always
                        // takes one line of height and ends in an ellipsis.
                        view.setLines(1);
                        // getDimension returns pixels, so the unit is PX to prevent a second
                        // density scaling.
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizePrimary));
                        view.setEllipsize(TextUtils.TruncateAt.END);

                        ViewStyles.setRtlTextDirection(view);

                        TextViewUtils.applyDefaultTypeface(view);

                    }
                })
                .build();

        TextView subtitleView = (TextView) new ViewBuilder(new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .id(subtitleId)
                .rule(1)
                .ruleTo(4, checkboxId)
                .ruleTo(32, titleId)
                .marginTop(TypedValue.COMPLEX_UNIT_DIP, 0)
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.textSecondary));
                        // The subtitle shows up to three lines and is then ellipsized at the end.
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizeSecondary));
                        view.setEllipsize(TextUtils.TruncateAt.END);

                        ViewStyles.setRtlTextDirection(view);

                        TextViewUtils.applyDefaultTypeface(view);
                    }
                })
                .build();

        // The checkbox width wraps its drawable while the height is held at 20 dp, and a 12 dp
        // start margin separates it from the text.
        CheckBox checkBox = (CheckBox) new ViewBuilder(new CheckBox(context), new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(context, 20)))
                .id(checkboxId)
                .rule(8)
                .rule(144)
                .marginStart(ViewUtils.dpToPx(context, 12))
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((CheckBox) view);
                    }

                    public void style(CheckBox checkBox) {
                        // The checkbox is neither clickable nor focusable, so touches reach the
                        // row, and the checked state changes only through the adapter's setChecked
                        // call.
                        checkBox.setClickable(false);
                        checkBox.setFocusable(false);
                        checkBox.setButtonDrawable(ThemeDrawables.getTintedDrawable(checkBox.getContext()));
                    }
                })
                .build();

        addView(titleView);
        addView(subtitleView);
        addView(checkBox);
    }

}
