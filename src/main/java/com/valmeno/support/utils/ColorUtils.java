package com.valmeno.support.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Colour, string-array and dialog-input helpers. A colour id may name a colour resource or a
 * theme attribute (see ActivityUtils).
 */
public abstract class ColorUtils {

    public static int getColor(Context context, int id) {
        return ActivityUtils.getColor(context, id);
    }

    public static int resolveColor(Context context, int id) {
        return ActivityUtils.getColor(context, id);
    }

    public static int getAttrColor(Context context, int id) {
        return ActivityUtils.getColor(context, id);
    }

    /**
     * The resource a theme attribute names (its caller loads it as a drawable), or the id itself
     * when it names a resource.
     */
    public static int resolveThemeColor(Context context, int id) {
        return getBackgroundRes(context, id);
    }

    public static ColorStateList resolveColorStateList(Context context, int id) {
        return ActivityUtils.getColorStateList(context, id);
    }

    /**
     * The drawable resource a theme attribute names, or the id itself when it names a resource.
     */
    public static int getBackgroundRes(Context context, int id) {
        if (!"attr".equals(context.getResources().getResourceTypeName(id))) {
            return id;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(id, value, true);
        return value.resourceId;
    }

    /**
     * Tints the drawable itself and returns it; callers mutate a shared drawable first.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setTint(color);
        }
        return drawable;
    }

    /**
     * The entry at index of a string-array resource.
     */
    public static String getArrayItem(Context context, int arrayId, int index) {
        return context.getResources().getStringArray(arrayId)[index];
    }

    public static String getArrayString(Context context, int arrayId, int index) {
        return getArrayItem(context, arrayId, index);
    }

    public static String getOptionLabel(Context context, int arrayId, int index) {
        return getArrayItem(context, arrayId, index);
    }

    public static String formatLabel(Context context, int arrayId, int index) {
        return getArrayItem(context, arrayId, index);
    }

    public static String getQuantityString(Context context, int pluralsId, int count) {
        return context.getResources().getQuantityString(pluralsId, count, count);
    }

    /**
     * True when a dialog gave fewer than count inputs or one of the first count is empty, so
     * that there is nothing to save.
     */
    public static boolean isAnyEmpty(String[] inputs, int count) {
        if (inputs == null || inputs.length < count) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(inputs[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFewerThan(String[] inputs, int count) {
        return isAnyEmpty(inputs, count);
    }

    public static boolean isBlankInput(String[] inputs, int count) {
        return isAnyEmpty(inputs, count);
    }

    public static boolean isShorterThan(String[] inputs, int count) {
        return isAnyEmpty(inputs, count);
    }

    public static boolean hasEmpty(String[] inputs, int count) {
        return isAnyEmpty(inputs, count);
    }

    public static boolean containsValue(String[] inputs, int count) {
        return isAnyEmpty(inputs, count);
    }

    public static String getStringFromArray(Context context, int arrayId, int index) {
        return getArrayItem(context, arrayId, index);
    }

    public static String getChoiceLabel(Context context, int arrayId, int index) {
        return getArrayItem(context, arrayId, index);
    }

    public static Drawable applyTint(Drawable drawable, int color) {
        return tint(drawable, color);
    }

    public static int resolveResourceId(Context context, int id) {
        return getBackgroundRes(context, id);
    }
}
