/*
 * Sets a Drawable's layout direction on any API level. From API 23 (M) it calls the platform
 * method through Api23Impl. Below that it looks up Drawable's setLayoutDirection(int) by
 * reflection on the first call, keeps the result in static fields and invokes it.
 */
package app.compat2;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class DrawableCompat {
    public static Method setLayoutDirectionMethod;
    /**
     * Set after the first lookup whether or not the method was found, so later calls skip
     * getDeclaredMethod.
     */
    public static boolean setLayoutDirectionFetched;

    /**
     * On the reflective path this returns false when no method is cached or the invoke throws, and
     * true otherwise.
     */
    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            return Api23Impl.setLayoutDirection(drawable, layoutDirection);
        }
        boolean result = true;
        if (!setLayoutDirectionFetched) {
            try {
                setLayoutDirectionMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", new Class[]{Integer.TYPE});
                setLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e);
            }
            setLayoutDirectionFetched = true;
        }
        Method method = setLayoutDirectionMethod;
        if (method != null) {
            try {
                method.invoke(drawable, Integer.valueOf(layoutDirection));
            } catch (Exception e2) {
                Log.i("DrawableCompat", "Failed to invoke setLayoutDirection(int) via reflection", e2);
                // Dropping the method while the fetched flag stays true makes every later pre-M
                // call return false without a new lookup.
                setLayoutDirectionMethod = null;
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    public abstract static class Api23Impl {
        public static boolean setLayoutDirection(Drawable receiver, int layoutDirection) {
            return receiver.setLayoutDirection(layoutDirection);
        }

        public static int getLayoutDirection(Drawable receiver) {
            return receiver.getLayoutDirection();
        }
    }
}
