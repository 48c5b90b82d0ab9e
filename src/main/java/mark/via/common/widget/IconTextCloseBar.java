/*
 * Horizontal bar that lays out, from start to end, a decorative icon, a single-line title that
 * takes all leftover width, and a tinted close button. Every constructor leads into the
 * three-argument one, which builds and adds the children once. The getters hand out those same
 * views, and this class itself sets no text, no icon image and no click listener on them.
 */
package mark.via.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.skin.SkinDrawables;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.DimenUtils;
import com.valmeno.support.utils.ViewUtils;

import ui.TextViewUtils;
import ui.ThemeDrawables;

public class IconTextCloseBar extends LinearLayout {

    public ImageView iconView;
    public TextView textView;
    public ImageView closeView;

    public IconTextCloseBar(Context context) {
        this(context, null);
    }

    public IconTextCloseBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextCloseBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildViews();
    }

    /**
     * Creates new child views and adds them on every call, so it runs once from the constructor;
     * the fields point at the latest children.
     */
    public final void buildViews() {
        setOrientation(HORIZONTAL);
        iconView = new ViewBuilder<>(new ImageView(getContext()),
                new LinearLayout.LayoutParams(
                        DimenUtils.getPixelSize(getContext(), DimenRes.iconSize),
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setMarginStart(DimenUtils.getPixelSize(getContext(), DimenRes.iconMargin))
                .apply(imageView -> {
                    // Hidden from accessibility services; of the three children only the close
                    // button gets a content description.
                    imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                })
                .build();
        // Zero width with weight 1 lets the title fill whatever the two fixed-width icons leave.
        textView = new ViewBuilder<>(new TextView(getContext()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
                .setWeight(1.0f)
                .apply(view -> {
                    TextViewUtils.setTextSizePx(view, ThemeDrawables.getTitleSize(getContext()));
                    view.setSingleLine();
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    // The text is single-line, so a long title is clipped; a 24dp horizontal fade
                    // softens the cut.
                    view.setFadingEdgeLength(ViewUtils.dpToPx(getContext(), 24));
                    view.setHorizontalFadingEdgeEnabled(true);
                    ViewStyles.setRtlTextDirection(view);
                    TextViewUtils.applyDefaultTypeface(view);
                }).build();

        // Same square width as the icon, but 14dp padding on every side shrinks the close glyph
        // inside it, while the whole square keeps the ripple background and the click area.
        closeView = new ViewBuilder<>(new ImageView(getContext()),
                new LinearLayout.LayoutParams(DimenUtils.getPixelSize(getContext(), DimenRes.iconSize),
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 14)
                .setContentDescriptionRes(ResourceIds.closeDescription)
                .setBackgroundRes(DrawableRes.selectableBackground)
                .apply(imageView -> {
                    ViewStyles.applyIconTint(imageView);
                    imageView.setImageDrawable(SkinDrawables
                            .getDrawable(getContext(), DrawableRes.close, ResourceIds.closeIconKey));
                })
                .build();

        // The order of these calls fixes the start-to-end order of the row.
        addView(iconView);
        addView(textView);
        addView(closeView);

    }

    public ImageView getCloseView() {
        return closeView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }
}
