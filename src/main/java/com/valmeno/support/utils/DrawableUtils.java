package com.valmeno.support.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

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

    /** An Icon of a drawable resource of the app, for notifications and picture-in-picture actions. */
    public static Icon createIcon(Context context, int resId) {
        return Icon.createWithResource(context, resId);
    }
}
