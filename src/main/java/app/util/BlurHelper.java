package app.util;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import app.di.AppAccessor;
import app.resources.ids.ThemeManager;
import app.ui5.WindowBlur;

import mark.via.browser.ThreeLayerColorDrawable;

/**
 * Utility class for applying and managing blur effects on UI elements.
 * Handles blur on API 31+ devices using RenderEffect.
 */
public abstract class BlurHelper {

    /** Applies window-level blur to a window; mode 0 leaves the window untouched. */
    public static void applyWindowBlur(Window window, int mode) {
        // The SDK check comes first so no API 31 call is reached on older devices, and mode 0
        // returns before any WindowBlur is built.
        if (window == null || mode == 0 ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                isBlurUnavailable()) {
            return;
        }

        WindowBlur windowBlur = new WindowBlur(window);
        // Any nonzero mode other than 1 still applies the background, but with blur switched off.
        windowBlur.setBlurEnabled(mode == 1);
        // The area behind the window is blurred less (30) than the window's own blur (80).
        windowBlur.setBehindBlurRadius(30);
        windowBlur.setBlurRadius(80);
        windowBlur.applyBackground();
    }

    /** Removes blur effect from the given views. */
    public static void clearViewBlur(View... views) {
        if (views == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                isBlurUnavailable()) {
            return;
        }

        for (View v : views) {
            if (v != null) {
                v.setRenderEffect(null);
            }
        }
    }

    /** Applies blur effect to the given views. Returns true if any view was blurred. */
    public static boolean applyViewBlur(View... views) {
        if (views == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                isBlurUnavailable()) {
            return false;
        }

        int count = 0;
        for (View v : views) {
            if (v != null) {
                count++;
                // The same 30 by 30 radius and MIRROR tiling are used in setViewBlur; keep the two
                // in step.
                v.setRenderEffect(RenderEffect.createBlurEffect(30f, 30f, Shader.TileMode.MIRROR));
            }
        }
        // An empty array, or one holding only nulls, gives false.
        return count > 0;
    }

    /**
     * Checks whether native blur is unavailable: either API level is below 31
     * or the blur setting is off.
     */
    public static boolean isBlurUnavailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                !AppAccessor.getPreferences().isBlurEnabled();
    }

    /** Sets blur effect on a view, or removes it if enable is false. */
    public static void setViewBlur(View view, boolean enable) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                isBlurUnavailable()) {
            return;
        }

        if (enable) {
            view.setRenderEffect(RenderEffect.createBlurEffect(30f, 30f, Shader.TileMode.MIRROR));
        } else {
            view.setRenderEffect(null);
        }
    }

    /** Whether the app shows its dark theme, which the blurred surfaces follow. */
    public static boolean isDark() {
        return AppAccessor.getPreferences().isDarkTheme();
    }

    /** Returns true if blur is enabled and the current background drawable has an image. */
    public static boolean isBackgroundBlurred() {
        // Only tablet layouts with blur enabled qualify, and only a ThreeLayerColorDrawable that
        // holds an image counts; any other drawable gives false.
        if (!LayoutUtils.isTablet || !AppAccessor.getPreferences().isBlurEnabled()) {
            return false;
        }
        Drawable bg = ThemeManager.getInstance().getBackground();
        if (bg instanceof ThreeLayerColorDrawable) {
            return ((ThreeLayerColorDrawable) bg).hasImage();
        }
        return false;
    }
}
