package com.valmeno.support.utils;

import android.content.Context;

/**
 * Resolves a colour resource or a theme colour attribute to a colour value.
 */
public abstract class ColorResolver {

    public static int resolveColor(Context context, int id) {
        return ActivityUtils.getColor(context, id);
    }
}
