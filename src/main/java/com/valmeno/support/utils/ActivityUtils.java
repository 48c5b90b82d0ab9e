package com.valmeno.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Resource and context helpers. A resource id may name a value (a colour, dimension or drawable
 * resource) or a theme attribute; an attribute is resolved through the context's theme first.
 */
public abstract class ActivityUtils {

    /**
     * The activity the context belongs to, unwrapping ContextWrappers; null for an application
     * or service context.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return ContextCompat.getSystemService(context, serviceClass);
    }

    /**
     * Follows a theme attribute to the value it names. Returns the TypedValue holding the value,
     * or null when the id is no attribute.
     */
    private static TypedValue resolveAttribute(Context context, int id) {
        Resources resources = context.getResources();
        if (id == 0 || !"attr".equals(resources.getResourceTypeName(id))) {
            return null;
        }
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(id, value, true)) {
            throw new Resources.NotFoundException("Theme attribute not set: " + resources.getResourceName(id));
        }
        return value;
    }

    public static int getColor(Context context, int id) {
        TypedValue value = resolveAttribute(context, id);
        if (value == null) {
            return ContextCompat.getColor(context, id);
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        TypedValue value = resolveAttribute(context, id);
        if (value == null) {
            return ContextCompat.getColorStateList(context, id);
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        }
        return ColorStateList.valueOf(value.data);
    }

    public static int resolveColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int resolve(Context context, int id) {
        return getColor(context, id);
    }

    public static int getAttrColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int getColorAttr(Context context, int id) {
        return getColor(context, id);
    }

    public static int getThemeColor(Context context, int id) {
        return getColor(context, id);
    }

    public static int getColorValue(Context context, int id) {
        return getColor(context, id);
    }

    /**
     * A tab text colour for the given colour: the colour itself when selected, at half its alpha
     * otherwise.
     */
    public static ColorStateList toTextColor(Context context, int color) {
        int unselected = (color & 0x00FFFFFF) | ((color >>> 25) << 24);
        return new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {color, unselected});
    }

    public static Drawable getDrawable(Context context, int id) {
        TypedValue value = resolveAttribute(context, id);
        if (value == null) {
            return ContextCompat.getDrawable(context, id);
        }
        if (value.resourceId != 0) {
            return ContextCompat.getDrawable(context, value.resourceId);
        }
        return new android.graphics.drawable.ColorDrawable(value.data);
    }

    public static Drawable getAttrDrawable(Context context, int id) {
        return getDrawable(context, id);
    }

    public static Drawable getThemeDrawable(Context context, int id) {
        return getDrawable(context, id);
    }

    /**
     * A dimension in whole pixels, rounded as getDimensionPixelSize rounds.
     */
    public static int getDimensionPixelSize(Context context, int id) {
        TypedValue value = resolveAttribute(context, id);
        if (value == null) {
            return context.getResources().getDimensionPixelSize(id);
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return context.getResources().getDimensionPixelSize(value.resourceId);
    }

    public static int getDimension(Context context, int id) {
        return getDimensionPixelSize(context, id);
    }

    public static int getDimen(Context context, int id) {
        return getDimensionPixelSize(context, id);
    }

    public static int getDimenPx(Context context, int id) {
        return getDimensionPixelSize(context, id);
    }

    public static int getDimenPixels(Context context, int id) {
        return getDimensionPixelSize(context, id);
    }

    public static int getDimensionPx(Context context, int id) {
        return getDimensionPixelSize(context, id);
    }

    public static int getDimensionPixels(Context context, int id) {
        return getDimensionPixelSize(context, id);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /** The resource a theme attribute names, or the id itself when it names a resource. */
    public static int resolveResId(Context context, int id) {
        return ColorUtils.getBackgroundRes(context, id);
    }
}
