/*
 * Sets an ImageView tint list through thin pass-through helpers to ImageView's own tint methods.
 * On API 21 only, it then resyncs the drawable's state and sets the drawable on the view again
 * after tinting.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

public abstract class ImageTintCompat {
    public static void setImageTintCompat(ImageView imageView, ColorStateList colorStateList) {
        ImageViewCompatImpl.setImageTintList(imageView, colorStateList);
        // On API 21 only, the drawable is set again after the tint is applied.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = imageView.getDrawable();
            // Skipped when the view has no drawable or when the tint list read back is null.
            if (drawable != null && ImageViewCompatImpl.getImageTintList(imageView) != null) {
                if (drawable.isStateful()) {
                    // A stateful drawable takes the view's current state, so its state-based look
                    // matches the view when it is set again.
                    drawable.setState(imageView.getDrawableState());
                }
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Each method calls the matching ImageView tint getter or setter directly, with no version
     * check.
     */
    public abstract static class ImageViewCompatImpl {
        public static ColorStateList getImageTintList(ImageView imageView) {
            return imageView.getImageTintList();
        }

        public static PorterDuff.Mode getImageTintMode(ImageView imageView) {
            return imageView.getImageTintMode();
        }

        public static void setImageTintList(ImageView imageView, ColorStateList colorStateList) {
            imageView.setImageTintList(colorStateList);
        }

        public static void setImageTintMode(ImageView imageView, PorterDuff.Mode mode) {
            imageView.setImageTintMode(mode);
        }
    }
}
