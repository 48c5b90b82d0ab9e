/*
 * Builds in code the row for IconItemAdapter: a one-line title and a subtitle of up to three lines
 * beside a tinted icon, placed with ViewBuilder rules that tie the icon to both text views. The
 * static ids are generated once per class and shared by all instances. Each constructor ends in
 * initViews, so the children exist before binding.
 */
package app.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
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

import androidx.core.view.ViewCompat;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class IconItemView extends RelativeLayout {

    /**
     * The ids are generated at class load and shared by every row; IconItemAdapter looks up the
     * children only through them.
     */
    public static final int titleId = ViewUtils.generateId();
    public static final int subtitleId = ViewUtils.generateId();
    public static final int iconId = ViewUtils.generateId();

    public IconItemView(Context context) {
        this(context, null);
    }


    public IconItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    public final void initViews() {
        final Context context = getContext();
        final int paddingVertical = ViewUtils.dpToPx(context, 20);
        final int paddingHorizontal = ViewUtils.dpToPx(context, 16);

        ViewUtils.setBackgroundDrawable(this, ActivityUtils.getDrawable(context, DrawableRes.itemBackground));
        // End padding is a fifth of the horizontal padding, using integer division. For example,
        // if 16 dp converts to 32 px, the end side gets 6 px. Relative padding keeps it on the end
        // side in right-to-left layouts.
        ViewCompat.setPaddingRelative(this, paddingHorizontal, paddingVertical, paddingHorizontal / 5, paddingVertical);

        // The title refers to iconId before the icon is added. RelativeLayout resolves rules by id
        // at layout time, so the add order is not a concern.
        TextView titleView = (TextView) new ViewBuilder(new TextView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                .id(titleId)
                .rule(1)
                .ruleTo(4, iconId)
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.textPrimary));
                        view.setMaxLines(1);
                        // Maximum and fixed line counts of one keep the title to a constant
                        // one-line height with an ellipsis at the end.
                        view.setLines(1);
                        // getDimension returns the size in pixels, hence the PX unit.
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
                .ruleTo(4, iconId)
                .ruleTo(32, titleId)
                .marginTop(TypedValue.COMPLEX_UNIT_DIP, 0)
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((TextView) view);
                    }

                    public void style(TextView view) {
                        view.setTextColor(ColorUtils.getColor(context, ColorRes.textSecondary));
                        view.setMaxLines(3);
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityUtils.getDimension(context, DimenRes.textSizeSecondary));
                        view.setEllipsize(TextUtils.TruncateAt.END);

                        ViewStyles.setRtlTextDirection(view);

                        TextViewUtils.applyDefaultTypeface(view);
                    }
                })
                .build();

        // The icon wraps its drawable but is at least 48 dp wide, with 8 dp of padding inside the
        // iconBackground drawable and a 12 dp margin from the text.
        ImageView iconView = (ImageView) new ViewBuilder(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                .id(iconId)
                .minWidth(TypedValue.COMPLEX_UNIT_DIP, 48)
                .rule(8)
                .ruleTo(16, titleId)
                .ruleTo(128, subtitleId)
                .marginStart(ViewUtils.dpToPx(context, 12))
                .padding(TypedValue.COMPLEX_UNIT_DIP, 8)
                .backgroundResource(DrawableRes.iconBackground)
                .apply(new ViewBuilder.ViewInitializer() {
                    @Override
                    public void initialize(Object view) {
                        style((ImageView) view);
                    }

                    public void style(ImageView imageView) {

                        // Bounds follow the drawable's aspect ratio and the height is capped at 48
                        // dp, so a large drawable scales down instead of stretching the row.
                        imageView.setAdjustViewBounds(true);
                        imageView.setMaxHeight(ViewUtils.dpToPx(context, 48));

                        final int tintColor = ThemeDrawables.getSurfaceColor(context);
                        // SRC_IN recolors every non-transparent pixel to the surface color while
                        // keeping the drawable's alpha, so any icon shows in a single color.
                        imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    }
                })
                .build();

        addView(titleView);
        addView(subtitleView);
        addView(iconView);
    }

}
