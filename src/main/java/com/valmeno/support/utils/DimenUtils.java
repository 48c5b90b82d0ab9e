package com.valmeno.support.utils;

import android.content.Context;

/**
 * Dimension helpers; the id may name a dimension resource or a theme attribute.
 */
public abstract class DimenUtils {

    public static int getPixelSize(Context context, int id) {
        return ActivityUtils.getDimensionPixelSize(context, id);
    }
}
