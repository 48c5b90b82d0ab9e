/*
 * Static helpers that read theme colors and dimensions and build drawables for buttons, dialogs,
 * sliders and blurred panels. Color getters resolve theme attributes through ColorUtils2, and
 * dimension getters go through ResourceUtils. The "Or" variants return a fixed fallback when the
 * context is null. The drawable builders create new instances on every call, so callers can change
 * them without affecting each other. applyBlurBackground also reads the overlay strength from the
 * app's settings store.
 */
package unnamed;

import app.di.AppAccessor;
import app.resources.ids.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.function.Consumer;
import com.valmeno.support.utils.DrawableUtils;
import com.valmeno.support.utils.ViewUtils;

public abstract class ThemeDrawables {

    public static int getPrimaryColor(Context context) {
        return ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr03);
    }

    public static int getForegroundColor(Context context) {
        return ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr08);
    }

    public static int getSecondaryColor(Context context) {
        return ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr09);
    }

    public static int getHintTextColor(Context context) {
        // The fallback is used only when the context is null; otherwise the theme attribute is
        // resolved.
        return getColorOr(context, ThemeAttrs.themeAttr12, -7829368);
    }

    public static int getDividerColor(Context context) {
        return getColorOr(context, ThemeAttrs.themeAttr10, -12303292);
    }

    public static int getTextColor(Context context) {
        return getColorOr(context, ThemeAttrs.themeAttr13, -16777216);
    }

    public static int getTertiaryColor(Context context) {
        return getColorOr(context, ThemeAttrs.themeAttr14, -12303292);
    }

    /**
     * A null context returns the fallback. A non-null context always resolves the attribute, so
     * the fallback never covers an attribute the theme lacks.
     */
    public static int getColorOr(Context context, int attr, int fallback) {
        if (context == null) {
            return fallback;
        }
        return ColorUtils2.resolveColor(context, attr);
    }

    public static int getSurfaceColor(Context context) {
        return ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr06);
    }

    public static int getHeaderHeight(Context context) {
        return getDimensionOr(context, R.dimen.headerHeight, 64);
    }

    public static int getItemPadding(Context context) {
        return getDimensionOr(context, R.dimen.itemPadding, 24);
    }

    public static int getInnerPadding(Context context) {
        return getDimensionOr(context, R.dimen.innerPadding, 16);
    }

    public static int getCornerRadius(Context context) {
        return ResourceUtils.getDimensionPixelSize(context, R.dimen.cornerRadius);
    }

    public static int getIconSize(Context context) {
        return getDimensionOr(context, R.dimen.iconSize, 32);
    }

    /**
     * The fallback is returned unchanged, with no density scaling, so 64 means 64 pixels. It is
     * used only when the context is null.
     */
    public static int getDimensionOr(Context context, int dimenRes, int fallback) {
        if (context == null) {
            return fallback;
        }
        return ResourceUtils.getDimensionPixelSize(context, dimenRes);
    }

    public static int getTouchTargetSize(Context context) {
        return getDimensionOr(context, R.dimen.touchTargetSize, 48);
    }

    public static Drawable createTintedIcon(Context context, int resourceId, int tintColor) {
        // mutate() keeps the tint from changing other drawables loaded from the same resource.
        Drawable normal = ResourceUtils.getDrawable(context, resourceId).mutate();
        DrawableUtils.setTint(normal, tintColor);
        int size = ResourceUtils.getDimensionPixelSize(context, R.dimen.menuIconSize);
        // Explicit bounds make the icon drawable at the menu icon size even where the drawable's
        // own bounds would otherwise stay unset.
        normal.setBounds(0, 0, size, size);
        return normal;
    }

    public static Drawable createStateListBackground(Context context) {
        int selectedColor = getForegroundColor(context);
        float cornerRadius = context.getResources().getDimension(R.dimen.cornerRadius);
        int strokeWidth = ViewUtils.dpToPx(context, 1.0f);

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(0);
        normal.setCornerRadius(cornerRadius);
        normal.setStroke(strokeWidth, 813727872);

        GradientDrawable selected = new GradientDrawable();
        selected.setShape(0);
        selected.setCornerRadius(cornerRadius);
        selected.setStroke(strokeWidth, selectedColor);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(0);
        pressed.setCornerRadius(cornerRadius);
        pressed.setColor(813727872);

        GradientDrawable focused = new GradientDrawable();
        focused.setShape(0);
        focused.setCornerRadius(cornerRadius);
        focused.setStroke(strokeWidth * 3, 1619034240);

        // A StateListDrawable uses the first entry whose states all match, so the order matters.
        // For example, a view that is checked and focused skips both "selected" entries because
        // they require not focused, then skips pressed, and ends on the focused outline, which is
        // drawn three strokes wide.
        StateListDrawable states = new StateListDrawable();
        // Used only when none of pressed, selected, checked or focused is set.
        states.addState(new int[]{
                -android.R.attr.state_pressed,
                -android.R.attr.state_selected,
                -android.R.attr.state_checked,
                -android.R.attr.state_focused
        }, normal);
        states.addState(new int[]{
                -android.R.attr.state_pressed,
                android.R.attr.state_checked,
                -android.R.attr.state_focused
        }, selected);
        states.addState(new int[]{
                -android.R.attr.state_pressed,
                android.R.attr.state_selected,
                -android.R.attr.state_focused
        }, selected);
        // Pressed comes before focused, so a view that is pressed and focused shows the pressed
        // fill.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_focused}, focused);

        return states;
    }

    public static ColorStateList createCheckedColorStateList(Context context, int normalColor) {
        int foreground = getForegroundColor(context);
        // The empty state set matches anything, so it must come last. An enabled view that is
        // selected or checked gets the foreground color; everything else, including a disabled
        // checked view, gets normalColor.
        int[][] states = new int[][]{
                {android.R.attr.state_enabled, android.R.attr.state_selected},
                {android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[0]
        };
        int[] colors = new int[]{foreground, foreground, normalColor};
        return new ColorStateList(states, colors);
    }

    public static Drawable createDialogBackground(Context context) {
        // Corners are 6dp and the intrinsic size is 12dp by 12dp.
        return new ShapeBuilder()
                .setColor(getForegroundColor(context))
                .setCornerRadius(ViewUtils.dpToPx(context, 6.0f))
                .setSize(ViewUtils.dpToPx(context, 12.0f), ViewUtils.dpToPx(context, 12.0f))
                .build();
    }

    public static Drawable createSelectableBackground(Context context) {
        return ResourceUtils.getDrawable(context, ColorUtils2.resolveResourceId(context, ThemeAttrs.themeAttr05));
    }

    public static Drawable createGradientSliderDrawable(Context context) {
        int dimen = ViewUtils.dpToPx(context, 2.0f);
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(0);

        android.graphics.drawable.GradientDrawable progress = new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{-10894619, -5863456}
        );
        progress.setCornerRadius(dimen);

        // The background and progress ids let a progress bar find these layers. The progress bar
        // reveals part of the clipped gradient according to its progress.
        android.graphics.drawable.LayerDrawable layer = new android.graphics.drawable.LayerDrawable(
                new Drawable[]{background, new android.graphics.drawable.ClipDrawable(progress, 3, 1)}
        );
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        return layer;
    }

    public static Drawable createSliderTrackDrawable(Context context) {
        int track = ResourceUtils.getColor(context, R.color.sliderTrack);
        int progress = getForegroundColor(context);
        int dimen = ViewUtils.dpToPx(context, 5.0f);
        int thickness = ViewUtils.dpToPx(context, 2.0f);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dimen);
        background.setColor(track);
        // A width of 0 with a 2dp height makes the track follow its bounds horizontally while
        // keeping a 2dp intrinsic thickness.
        background.setSize(0, thickness);

        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setCornerRadius(dimen);
        progressDrawable.setColor(progress);
        progressDrawable.setSize(0, thickness);

        LayerDrawable layer = new LayerDrawable(new Drawable[]{
                background, new ClipDrawable(progressDrawable, 3, 1)
        });
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);
        return layer;
    }

    public static Drawable createOutlinedBackground(Context context) {
        return new RoundedRectDrawable(
                ColorUtils2.resolveColor(context, ThemeAttrs.themeAttr07),
                ResourceUtils.getDimensionPixelSize(context, R.dimen.cornerRadius));
    }

    public static void applyBlurBackground(View view, int baseColor, int strokeColor, int cornerRadius) {
        RoundedRectDrawable background = new RoundedRectDrawable(
                baseColor, strokeColor, cornerRadius);
        view.setBackground(background);
        // Views that do not supply a backdrop keep the plain rounded background and return here.
        BlurBackdrop backdrop = view instanceof BlurBackdropOwner
                ? ((BlurBackdropOwner) view).getBlurBackdrop()
                : null;
        if (backdrop == null) {
            return;
        }
        int accentColor = ColorUtils2.resolveColor(view.getContext(), ThemeAttrs.themeAttr07);
        // Scales the accent color's alpha by the overlay alpha out of 255, rounded to the nearest
        // value. For example, alpha 255 with overlay 216 gives (255*216+127)/255 = 216, and alpha
        // 128 with overlay 204 gives 102.
        int translucentColor = ColorAlpha.setAlphaComponent(accentColor, (Color.alpha(accentColor) * getOverlayAlpha() + 127) / 255);
        // Swaps the fill between the translucent accent and baseColor as blur turns on and off.
        // Both colors are fixed when this method runs, so later theme or setting changes do not
        // reach them.
        backdrop.observeBlur((Consumer<Boolean>) hasBlur -> background.setFillColor(
                hasBlur ? translucentColor : baseColor));
    }

    public static int getOverlayAlpha() {
        // Read from the settings store on every call, so it reflects the setting at the moment a
        // background is built. The result is an alpha out of 255.
        return AppAccessor.getSettings().useStrongOverlay()
                ? DEFAULT_OVERLAY_ALPHA
                : FALLBACK_OVERLAY_ALPHA;
    }

    private static final int DEFAULT_OVERLAY_ALPHA = 216;
    private static final int FALLBACK_OVERLAY_ALPHA = 204;


    public static Interpolator createEaseInterpolator() {
        return Interpolators.create(0.2F, 0.2F, 0.8F, 0.8F);
    }
}
