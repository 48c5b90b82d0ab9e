package com.valmeno.support.utils;

import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public abstract class DrawableUtils {

    /**
     * Tints the drawable itself; a shared drawable is mutated by the caller first.
     */
    public static Drawable tint(Drawable drawable, int color) {
        return ColorUtils.tint(drawable, color);
    }

    public static Drawable setTint(Drawable drawable, int color) {
        return ColorUtils.tint(drawable, color);
    }
}
