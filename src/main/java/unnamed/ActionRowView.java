/*
 * Builds, in code, a horizontal row of an icon, a single line of text and a close button. Every
 * constructor reaches the three-argument one, which calls buildViews once. buildViews configures
 * each child through a ViewBuilder with its layout params, then adds the children in order. The
 * getters return those children, which are never null after construction.
 */
package unnamed;

import app.resources.ids.DimenRes;
import app.resources.ids.DrawableIds;
import builder.ViewBuilder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class ActionRowView extends LinearLayout {
    public ImageView iconView;
    public TextView textView;
    public ImageView closeView;

    public ActionRowView(Context context) {
        this(context, null);
    }

    public ActionRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildViews();
    }

    public final void buildViews(){
        setOrientation(HORIZONTAL);
        // The icon is ICON_SIZE wide and full height. It is excluded from accessibility, so screen
        // readers announce only the text and the close button.
        ViewBuilder<ImageView> iconFluent = new ViewBuilder<>(
                new ImageView(getContext()),
                new LinearLayout.LayoutParams(
                        ResourceUtils.getDimensionPixels(getContext(), DimenRes.ICON_SIZE),
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setPaddingHorizontal(ResourceUtils.getDimensionPixels(getContext(), DimenRes.PADDING_HORIZONTAL))
                .applyTo(view -> view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO));

        iconView = iconFluent.getView();

        // Zero width with weight 1 lets the text take all space left between the two fixed-width
        // icons.
        ViewBuilder<TextView> textFluent = new ViewBuilder<>(
                new TextView(getContext()),
                new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT))
                .setLayoutWeight(1F)
                .applyTo(view -> {
                    // The text size in pixels comes from ThemeDrawables.getIconSize, so text
                    // scales with the theme's icon size.
                    TextViewUtils.setTextSizePx(view, ThemeDrawables.getIconSize(getContext()));
                    view.setSingleLine();
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    // A 24 dp horizontal fading edge on the single line makes overflowing text
                    // fade out instead of being cut off.
                    view.setFadingEdgeLength(ViewUtils.dpToPx(getContext(), 24F));
                    view.setHorizontalFadingEdgeEnabled(true);
                    ViewStyles.setRtlDirection(view);
                    TextViewUtils.applyTypefaceStyle(view);
                });
        textView = textFluent.getView();

        // Unlike the icon, the close button has a content description and the item background, so
        // it is announced and shows touch feedback.
        ViewBuilder<ImageView> closeFluent = new ViewBuilder<>(
                new ImageView(getContext()),
                new LinearLayout.LayoutParams(
                        ResourceUtils.getDimensionPixels(getContext(), DimenRes.ICON_SIZE),
                        ViewGroup.LayoutParams.MATCH_PARENT))
                .setPaddingHorizontal(ResourceUtils.getDimensionPixels(getContext(), DimenRes.PADDING_HORIZONTAL))
                .setContentDescriptionRes(ResIds.CLOSE_DESCRIPTION)
                .setBackgroundResource(DrawableIds.ITEM_BACKGROUND)
                .applyTo(view -> {
                    ViewStyles.setDefaultTint(view);
                    view.setImageDrawable(
                            SkinDrawables.getDrawable(
                                    getContext(), DrawableIds.CLOSE_ICON, ResIds.TINT_COLOR));
                });
        closeView = closeFluent.getView();
        // The add order fixes the visual order: icon, text, then close.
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
