/*
 * Wraps TextView and View calls so callers can set text appearance and relative compound drawables
 * through static helpers. setTextAppearanceCompat picks the API by SDK level, while
 * RelativeDrawableApi forwards straight to the platform methods with no version check, so its
 * callers must run on a level where those methods exist.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public abstract class TextViewHelper {
    
    public static void setTextAppearanceCompat(TextView textView, int resId) {
        // setTextAppearance(int) exists only from API 23; older levels need the deprecated
        // overload that also takes a Context, so the view's own context is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(textView.getContext(), resId);
        }
    }

    /**
     * Arguments are in start, top, end, bottom order; start and end map to left or right depending
     * on the layout direction.
     */
    public static void setRelativeCompoundDrawables(TextView textView, Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        RelativeDrawableApi.setRelativeDrawablesImpl(textView, drawable, drawable2, drawable3, drawable4);
    }

    public abstract static class RelativeDrawableApi {
        public static int getLayoutDirectionCompat(View textView) {
            return textView.getLayoutDirection();
        }

        public static int getTextDirectionCompat(View textView) {
            return textView.getTextDirection();
        }

        public static Locale getTextLocaleCompat(TextView textView) {
            return textView.getTextLocale();
        }

        public static Drawable[] getRelativeDrawables(TextView textView) {
            return textView.getCompoundDrawablesRelative();
        }

        public static void setRelativeDrawablesImpl(TextView textView, Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
            textView.setCompoundDrawablesRelative(drawable, drawable2, drawable3, drawable4);
        }

        /**
         * Takes drawable resource ids in the same start, top, end, bottom order, where 0 leaves
         * that side empty, and sizes each drawable to its intrinsic bounds.
         */
        public static void setRelativeIntrinsicBoundsFromResources(TextView textView, int start, int top, int end, int bottom) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }

        public static void setRelativeIntrinsicBounds(TextView textView, Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawable2, drawable3, drawable4);
        }

        public static void setTextDirectionCompat(View textView, int i) {
            textView.setTextDirection(i);
        }
    }
}
