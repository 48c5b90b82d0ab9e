/*
 * Builds in code the row that ListItemAdapter binds: a vertical LinearLayout with a one-line title
 * over a subtitle of up to three lines. Every constructor runs buildLayout, and the two static ids
 * it gives the text views are what the adapter uses to set text, visibility and alpha, so both
 * sides must keep using them.
 */
package app.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

/**
 * 列表项视图
 */
public class ListItemView extends LinearLayout {
    /**
     * Generated once when the class loads, so every row and the adapter share the same two values.
     */
    public final static int subtitleId, titleId;

    static {
        titleId = ViewUtils.generateId();
        subtitleId = ViewUtils.generateId();
    }

    public ListItemView(Context context) {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout();
    }

    /**
     * Final because the constructor calls it, so no subclass override can run before the subclass
     * is initialised.
     */
    public final void buildLayout() {
        final Context context = getContext();
        // 16dp at the sides and 20dp above and below; at a density of 2 that is 32 and 40 pixels.
        int paddingY = ViewUtils.dpToPx(context, 20);
        int paddingX = ViewUtils.dpToPx(context, 16);
        setPadding(paddingX, paddingY, paddingX, paddingY);
        // A default background that ListItemAdapter replaces on every bind.
        ViewUtils.setBackgroundDrawable(this, ActivityUtils.getDrawable(context, DrawableRes.background));
        setOrientation(LinearLayout.VERTICAL);

        // The title fills the row width, so its end ellipsis falls at the row's edge; the subtitle
        // only wraps its text.
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView titleView = new ViewBuilder<>(new TextView(context), linearParams)
                .id(titleId)
                .apply(new ViewBuilder.ViewInitializer<TextView>() {
                    @Override
                    public void initialize(TextView view) {
                        style(view);
                    }

                    private void style(TextView view) {
                        view.setTextColor(ColorUtils.resolveColor(context, ColorRes.primaryText));
                        view.setMaxLines(1);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        // The unit is pixels, so the dimension's pixel value is applied without
                        // further scaling.
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimenPx(context, DimenRes.titleSize));
                        ViewStyles.setRtlTextDirection(view);
                        // Runs after the other styling and keeps the view's current style while
                        // swapping in the app font.
                        TextViewUtils.applyDefaultTypeface(view);
                    }
                }).build();
        TextView subtitleView = new ViewBuilder<>(new TextView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .id(ListItemView.subtitleId)
                .padding(TypedValue.COMPLEX_UNIT_DIP, 0)
                .apply(new ViewBuilder.ViewInitializer<TextView>() {
                    @Override
                    public void initialize(TextView view) {
                        style(view);
                    }

                    private void style(TextView view) {
                        view.setTextColor(ColorUtils.resolveColor(context, ColorRes.hintText));
                        // Longer summaries stop at the third line with an ellipsis.
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimenPx(context, DimenRes.smallSize));
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        ViewStyles.setRtlTextDirection(view);
                        TextViewUtils.applyDefaultTypeface(view);
                    }
                }).build();
        // Added in this order, so the title sits above the subtitle.
        addView(titleView);
        addView(subtitleView);
    }
}
