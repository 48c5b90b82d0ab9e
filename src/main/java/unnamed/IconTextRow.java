/*
 * Builds a clickable row in code: an optional icon on the left, then a vertical column with a
 * one-line title over a subtitle of up to three lines. The constructor creates and styles both
 * text views through ViewBuilder, and setTitleAndSubtitle fills them later. The icon starts hidden,
 * and callers reach it through getIconView.
 */
package unnamed;

import app.resources.ids.DimenRes;
import builder.ViewBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class IconTextRow extends LinearLayout {
    /**
     * View ids generated once per process, so every row gives its title and subtitle the same ids.
     */
    public static final int titleId = ViewUtils.generateViewId();
    public static final int subtitleId = ViewUtils.generateViewId();
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;

    public IconTextRow(Context context) {
        // Both shorter constructors delegate here with a null attribute set and a 0 style
        // attribute.
        this(context, null);
    }

    public IconTextRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = ViewUtils.dpToPx(context, 20f);
        int horizontalPadding = ViewUtils.dpToPx(context, 16f);
        // 16 dp of horizontal padding and 20 dp of vertical padding.
        setPadding(horizontalPadding, padding, horizontalPadding, padding);
        Drawable selectable = ResourceUtils.getDrawable(context, ResourceIds10.selectableBackground);
        ViewUtils.setBackgroundCompat(this, selectable);
        setGravity(Gravity.CENTER_VERTICAL);
        this.iconView = new ImageView(context);
        this.iconView.setId(android.R.id.icon);
        // Stays GONE until a caller shows it, so rows without an icon start their text at the
        // padding edge.
        this.iconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(context.getResources().getDimensionPixelSize(DimenRes.iconSize), context.getResources().getDimensionPixelSize(DimenRes.iconSize));
        iconParams.setMarginEnd(ViewUtils.dpToPx(context, 12f));
        addView(this.iconView, iconParams);
        // Title spans the full width; the styling
        // consumer runs while the anchor is built, before the view is taken with getView.
        ViewBuilder titleAnchor = new ViewBuilder(new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .setId(titleId)
                .applyTo(new ViewBuilder.ViewConsumer() {
                    @Override
                    public void accept(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.titleTextColor));
                        view.setMaxLines(1);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        // The unit is pixels, matching the pixel value the dimension lookup returns.
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(context, DimenRes.titleSize));
                        ViewStyles.setRtlDirection(view);
                        TextViewUtils.applyTypefaceStyle(view);
                    }
                });
        this.titleView = (TextView) titleAnchor.getView();
        ViewBuilder subtitleAnchor = new ViewBuilder(new TextView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                .setId(subtitleId)
                .setTopMarginDp(TypedValue.COMPLEX_UNIT_DIP, 0)
                .applyTo(new ViewBuilder.ViewConsumer() {
                    @Override
                    public void accept(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils2.resolveColor(context, ThemeAttrs.subtitleTextColor));
                        // Up to three lines, cut with an ellipsis at the end, where the title
                        // allows one.
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(context, DimenRes.subtitleSize));
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        ViewStyles.setRtlDirection(view);
                        TextViewUtils.applyTypefaceStyle(view);
                    }
                });
        this.subtitleView = (TextView) subtitleAnchor.getView();
        // Title and subtitle share a vertical column that fills the width left after the icon.
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.addView(this.titleView);
        textLayout.addView(this.subtitleView);
        addView(textLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleAndSubtitle(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // A null or empty subtitle is hidden entirely, so it leaves no blank line under the title.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public ImageView getIconView() {
        return iconView;
    }
}
