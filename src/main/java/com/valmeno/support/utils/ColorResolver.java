package com.valmeno.support.utils;

import android.content.Context;

/**
 * Resolves a colour resource or a theme colour attribute to a colour value.
 */
public abstract class ColorResolver {

    public static int resolveColor(Context context, int id) {
        return ActivityUtils.getColor(context, id);
    }

    /**
     * The item at index of a string array resource; null when the index is outside the array.
     */
    public static String getArrayItem(Context context, int arrayId, int index) {
        String[] items = context.getResources().getStringArray(arrayId);
        return index >= 0 && index < items.length ? items[index] : null;
    }
}
