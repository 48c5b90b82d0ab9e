/*
 * Collects theme helpers: colour and dimension getters that resolve app attributes and resources,
 * some with fixed fallbacks for a null context, and factories for outlined state backgrounds,
 * colour state lists, progress and slider layer drawables, rounded fills and interpolators. Most
 * outline, fill and state colours come from getSurfaceColor or getForegroundColor, so changing
 * those theme colours reaches every drawable built on them. Several methods only forward to
 * others, such as defaultInterpolator, titleTextSize and getCheckedBackground, and the progress
 * and slider factories share one layout: a background layer under a clipped progress layer, tagged
 * with the platform background and progress ids.
 */
package ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.animation.Interpolator;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.DrawableBuilder;
import com.valmeno.support.utils.ViewUtils;

import app.resources.ids.ColorRes;
import app.resources.ids.ColorRes2;
import app.resources.ids.DimenRes;
import app.resources.ids.R;
import unnamed.ThemeAttrs;

import app.util.BlurHelper;
import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * 统一主题样式与可绘制对象的工具集合
 */
public abstract class ThemeDrawables {

    //获取主题色
    public static int getAccentColor(Context context) {
        return ColorUtils.resolveColor(context, ColorRes.accent);
    }

    /**
     * Both control points lie on the line y = x, so the cubic curve is the diagonal itself and the
     * output equals the input, giving linear timing; each call returns a new instance.
     */
    public static Interpolator createInterpolator() {
        return PathInterpolatorCompat.create(0.2F, 0.2F, 0.8F, 0.8F);
    }


    /**
     * Picks the accent colour when BlurHelper reports a dark state and the alternate accent
     * otherwise.
     */
    public static int getThemeColor(Context context) {
        return BlurHelper.isDark() ? ColorUtils.resolveColor(context, ColorRes.accent) : ColorUtils.resolveColor(context, ColorRes.accentAlt);
    }

    /**
     * The value resolved from the tint attribute is used as a drawable resource id and loaded.
     */
    public static Drawable getTintedDrawable(Context context) {
        return ActivityUtils.getDrawable(context, ColorUtils.resolveThemeColor(context, ColorRes.tint));
    }

    /**
     * Whole pixels from getDimenPx, while createButtonBackground reads the same resource as a
     * fractional float.
     */
    public static int getCornerRadiusPx(Context context) {
        return ActivityUtils.getDimenPx(context, DimenRes.cornerRadius);
    }

    /**
     * Every mix of pressed, focused, checked and selected lands on exactly one entry: pressed
     * wins, then focused, then checked, then selected, and the normal frame applies only with none
     * of them. E.g. checked and focused shows the focused frame at three times the border width;
     * checked alone shows the outline in the surface colour.
     */
    public static Drawable createButtonBackground(Context context) {
        int selectedColor = getSurfaceColor(context);
        // The radius keeps the fractional pixel value from getDimension, while the border width is
        // a whole pixel count.
        float radius = context.getResources().getDimension(DimenRes.cornerRadius);
        int borderWidth = ViewUtils.dpToPx(context, 1.0F);

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setCornerRadius(radius);
        normalDrawable.setStroke(borderWidth, 0x30808080);

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        selectedDrawable.setCornerRadius(radius);
        selectedDrawable.setStroke(borderWidth, selectedColor);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setCornerRadius(radius);
        pressedDrawable.setColor(0x30808080);

        GradientDrawable focusedDrawable = new GradientDrawable();
        focusedDrawable.setShape(GradientDrawable.RECTANGLE);
        focusedDrawable.setCornerRadius(radius);
        focusedDrawable.setStroke(borderWidth * 3, 0x60808080);

        StateListDrawable stateDrawableList = new StateListDrawable();
        stateDrawableList.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected, -android.R.attr.state_checked, -android.R.attr.state_focused}, normalDrawable);
        stateDrawableList.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked, -android.R.attr.state_focused}, selectedDrawable);
        stateDrawableList.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_selected, -android.R.attr.state_focused}, selectedDrawable);
        stateDrawableList.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawableList.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);

        return stateDrawableList;
    }


    /**
     * Same state order as createCheckedColorStateList, but the selected and checked colour here is
     * the surface colour.
     */
    public static ColorStateList createColorStateList(Context context, int normalColor) {
        int selectedColor = getSurfaceColor(context);
        int[][] states = new int[][]{
                {android.R.attr.state_enabled, android.R.attr.state_selected},
                {android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[0]
        };
        int[] colors = new int[]{selectedColor, selectedColor, normalColor};
        return new ColorStateList(states, colors);
    }

    /**
     * The fallback is used only when context is null; with a context the attribute is always
     * resolved and the fallback ignored.
     */
    public static int getColorOr(Context context, int accentColorRes, int defaultColor) {
        if (context == null) {
            return defaultColor;
        }
        return ColorUtils.resolveColor(context, accentColorRes);
    }

    /**
     * Like getColorOr, the fallback applies only to a null context and is returned as a raw pixel
     * count with no density scaling; e.g. getTitleTextSize without a context gives 48 pixels on
     * any screen.
     */
    public static int getDimenOr(Context context, int cornerRadiusRes, int defaultPx) {
        if (context == null) {
            return defaultPx;
        }
        return ActivityUtils.getDimenPx(context, cornerRadiusRes);
    }

    /**
     * Supplies the selected outline, the selected state colour, the clipped progress fill and the
     * createRoundedDrawable fill for the factories here.
     */
    public static int getSurfaceColor(Context context) {
        return ColorUtils.resolveColor(context, ColorRes.surface);
    }


    /**
     * 从主题获取边框颜色
     */
    public static int getBorderColor(Context context) {
        return ColorUtils.resolveColor(context, ColorRes.border);
    }

    /**
     * 获取提示颜色，没有 Context 时使用深灰色
     */
    public static int getHintColor(Context context) {
        return getColorOr(context, ColorRes.hint, 0xFF444444);
    }

    /**
     * The first layer spans the whole track in progressColor and the clipped second layer is
     * filled with the surface colour; both are 2dp high with a width of 0, so their width comes
     * from the bounds.
     */
    public static Drawable createProgressDrawable(Context context) {
        int progressColor = ActivityUtils.getColor(context, ColorRes2.progressColor);
        int backgroundColor = getSurfaceColor(context);
        int cornerRadius = ViewUtils.dpToPx(context, 5.0F);
        int strokeWidth = ViewUtils.dpToPx(context, 2.0F);

        // Background layer
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setColor(progressColor);
        backgroundDrawable.setSize(0, strokeWidth);

        // Progress layer with clipping
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setColor(backgroundColor);
        progressDrawable.setSize(0, strokeWidth);

        // The ClipDrawable shows, from the left edge, a share of the width set by its level out of
        // 10000; e.g. level 2500 shows the left quarter.
        Drawable clippedProgress = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Layer drawable
        Drawable[] layers = new Drawable[]{backgroundDrawable, clippedProgress};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    /**
     * Text on a dark list or message.
     */
    public static int getForegroundColor(Context context) {
        return ColorUtils.resolveColor(context, ColorRes.textColor);
    }

    public static int getDividerColor(Context context) {
        return ColorUtils.resolveColor(context, ColorRes2.divider);
    }

    /**
     * A tinted copy of the drawable, sized as a menu icon; mutate() keeps the tint off other
     * drawables loaded from the same resource.
     */
    public static Drawable createTintedIcon(Context context, int resourceId, int tintColor) {
        Drawable icon = ActivityUtils.getDrawable(context, resourceId).mutate();
        icon.setTint(tintColor);
        // Sized as a square iconSize pixels on a side, with its top-left corner at the origin.
        int size = ActivityUtils.getDimensionPixelSize(context, DimenRes.iconSize);
        icon.setBounds(0, 0, size, size);
        return icon;
    }

    public static int getIconTint(Context context) {
        return ColorUtils.resolveColor(context, ColorRes.iconTint);
    }

    public static int getInputBackgroundColor(Context context) {
        return ColorUtils.resolveColor(context, ColorRes.inputBackground);
    }

    /**
     * This and the text size and padding getters below give resource pixels with a context and
     * their fixed fallback, such as 48, 42 or 24, without one.
     */
    public static int getTitleTextSize(Context context) {
        return getDimenOr(context, DimenRes.titleTextSize, 48);
    }

    public static int getMediumTextSize(Context context) {
        return getDimenOr(context, DimenRes.textSizePrimary, 42);
    }

    public static int getItemPadding(Context context) {
        return getDimenOr(context, DimenRes.itemPadding, 24);
    }

    /**
     * Get secondary color, or gray without a context
     */
    public static int getSecondaryColor(Context context) {
        return getColorOr(context, ColorRes.secondary, Color.GRAY);
    }

    /**
     * 主要テキストの色を取得します。
     */
    public static int getPrimaryTextColor(Context context) {
        return getColorOr(context, ColorRes.primaryText, Color.BLACK);
    }

    /**
     * ヒントテキストの色を取得します。
     */
    public static int getHintTextColor(Context context) {
        return getColorOr(context, ColorRes.hintText, 0xFF444444);
    }

    /**
     * リソースから寸法を取得します。
     */
    public static int getTitleSize(Context context) {
        return getDimenOr(context, DimenRes.titleSize, 32);
    }

    /**
     * リソースから大きな寸法を取得します
     */
    public static int getLargeSize(Context context) {
        return getDimenOr(context, DimenRes.largeSize, 48);
    }


    public static int getXLargeSize(Context context) {
        return getDimenOr(context, DimenRes.xLargeSize, 64);
    }

    /**
     * Get small dimension from resources
     */
    public static int getSmallSize(Context context) {
        return getDimenOr(context, DimenRes.smallSize, 24);
    }

    /**
     * Get tiny dimension from resources
     */
    public static int getTinySize(Context context) {
        return getDimenOr(context, DimenRes.tinySize, 16);
    }


    /**
     * A corner radius of half the 12dp side makes the shape round at its intrinsic size.
     */
    public static Drawable createRoundedDrawable(Context context) {
        int backgroundColor = getSurfaceColor(context);
        int cornerRadius = ViewUtils.dpToPx(context, 6.0F);
        int width = ViewUtils.dpToPx(context, 12.0F);
        int height = ViewUtils.dpToPx(context, 12.0F);

        return new DrawableBuilder()
                .solidColor(backgroundColor)
                .cornerRadius(cornerRadius)
                .size(width, height)
                .build();
    }

    /**
     * Creates a progress drawable with a gradient fill
     */
    public static Drawable createSeekBarDrawable(Context context) {
        // A transparent background under a left-to-right two-colour gradient whose corner radius
        // equals the 2dp height, clipped from the left by progress; no size is set, so both layers
        // take the bounds they are given.
        int progressHeight = ViewUtils.dpToPx(context, 2.0F);

        // Background layer
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.TRANSPARENT);

        // Progress layer with gradient
        GradientDrawable progressDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF59C2E5, 0xFFA687E0}
        );
        progressDrawable.setCornerRadius(progressHeight);

        // Clipped progress
        Drawable clippedProgress = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // Layer drawable
        Drawable[] layers = new Drawable[]{backgroundDrawable, clippedProgress};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    // Members the screens of package unnamed call, moved from their copy unnamed.ThemeDrawables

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

    /**
     * Filled with the foreground colour, so at its intrinsic size it is a round dot of that
     * colour.
     */
    public static Drawable createDialogBackground(Context context) {
        // Corners are 6dp and the intrinsic size is 12dp by 12dp.
        return new DrawableBuilder()
                .setColor(getForegroundColor(context))
                .setCornerRadius(ViewUtils.dpToPx(context, 6.0f))
                .setSize(ViewUtils.dpToPx(context, 12.0f), ViewUtils.dpToPx(context, 12.0f))
                .build();
    }

    /**
     * Same control points as createInterpolator, so the same linear timing; a new instance each
     * call.
     */
    public static Interpolator createEaseInterpolator() {
        return PathInterpolatorCompat.create(0.2F, 0.2F, 0.8F, 0.8F);
    }

    /**
     * A transparent background under a clipped left-to-right gradient of two fixed colours with
     * 2dp corners.
     */
    public static Drawable createGradientSliderDrawable(Context context) {
        int dimen = ViewUtils.dpToPx(context, 2.0f);
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(Color.TRANSPARENT);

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

    /**
     * Resolves a theme attribute to a resource id and loads that drawable through the context.
     */
    public static Drawable createSelectableBackground(Context context) {
        return ActivityUtils.getDrawable(context, ColorUtils.resolveResourceId(context, ThemeAttrs.themeAttr05));
    }

    /**
     * A track layer in the sliderTrack colour under a progress layer in the foreground colour,
     * both with 5dp corners and a 2dp thickness.
     */
    public static Drawable createSliderTrackDrawable(Context context) {
        int track = ActivityUtils.getColor(context, R.color.sliderTrack);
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

    public static Drawable createStateListBackground(Context context) {
        // The checked and selected outline uses the foreground colour; the other states use fixed
        // colours with the same radius.
        int selectedColor = getForegroundColor(context);
        // The radius from R.dimen.cornerRadius keeps its fractional pixel value.
        float cornerRadius = context.getResources().getDimension(R.dimen.cornerRadius);
        int strokeWidth = ViewUtils.dpToPx(context, 1.0f);

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(cornerRadius);
        normal.setStroke(strokeWidth, 813727872);

        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setCornerRadius(cornerRadius);
        selected.setStroke(strokeWidth, selectedColor);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.RECTANGLE);
        pressed.setCornerRadius(cornerRadius);
        pressed.setColor(813727872);

        GradientDrawable focused = new GradientDrawable();
        focused.setShape(GradientDrawable.RECTANGLE);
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

    /**
     * getDimensionPixelSize rounds to whole pixels, and a non-zero size never rounds down to 0.
     */
    public static int getCornerRadius(Context context) {
        return ActivityUtils.getDimensionPixelSize(context, R.dimen.cornerRadius);
    }

    /**
     * Header height, icon size, inner padding and touch target size fall back to 64, 32, 16 and 48
     * pixels without a context.
     */
    public static int getHeaderHeight(Context context) {
        return getDimenOr(context, R.dimen.headerHeight, 64);
    }

    public static int getIconSize(Context context) {
        return getDimenOr(context, R.dimen.iconSize, 32);
    }

    public static int getInnerPadding(Context context) {
        return getDimenOr(context, R.dimen.innerPadding, 16);
    }

    /**
     * Needs a non-null context; getTextColor below instead falls back to black.
     */
    public static int getPrimaryColor(Context context) {
        return ColorUtils.resolveColor(context, ThemeAttrs.themeAttr03);
    }

    public static int getTextColor(Context context) {
        return getColorOr(context, ThemeAttrs.themeAttr13, Color.BLACK);
    }

    public static int getTouchTargetSize(Context context) {
        return getDimenOr(context, R.dimen.touchTargetSize, 48);
    }

    /**
     * Forwards to createInterpolator, so it returns the same linear curve.
     */
    public static Interpolator defaultInterpolator() {
        return createInterpolator();
    }

    public static int titleTextSize(Context context) {
        return getTitleTextSize(context);
    }

    /**
     * Neither this nor getSubtitleColor has a fallback, so context must not be null.
     */
    public static int getTitleColor(Context context) {
        return ColorUtils.resolveColor(context, ThemeAttrs.titleTextColor);
    }

    public static int getSubtitleColor(Context context) {
        return ColorUtils.resolveColor(context, ThemeAttrs.subtitleTextColor);
    }

    /** The colour of warnings and failed states. */
    public static int getErrorColor(Context context) {
        // Reads the platform colour through Context.getColor, so context must not be null.
        return context.getColor(android.R.color.holo_red_light);
    }

    /** The given colour while checked or selected, the primary text colour otherwise. */
    public static ColorStateList getCheckedTextColor(Context context, int checkedColor) {
        // Unlike createColorStateList, enabled is not required, so a disabled checked view still
        // gets checkedColor; checked is tried before selected, but both give the same colour.
        int normal = getColorOr(context, ColorRes.textPrimary, Color.BLACK);
        int[][] states = new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_selected}, new int[0]};
        return new ColorStateList(states, new int[]{checkedColor, checkedColor, normal});
    }

    /** The outlined state-list background: checked or selected draws the outline in the foreground colour. */
    public static Drawable getCheckedBackground(Context context) {
        return createStateListBackground(context);
    }
}
