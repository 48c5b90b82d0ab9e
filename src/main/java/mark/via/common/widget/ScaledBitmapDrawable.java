/*
 * Draws one bitmap so it covers the drawable's bounds, center-cropped: onBoundsChange computes a
 * scale-and-translate matrix, and draw applies it through a filtered, anti-aliased paint while
 * clipping to the bounds. The bitmap and its density live in BitmapState, the ConstantState that
 * newDrawable uses to make copies, while the matrix and paint belong to each drawable. Intrinsic
 * size is the bitmap's size scaled to the stored density.
 */
package mark.via.common.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ScaledBitmapDrawable extends Drawable {

    /**
     * Rebuilt in onBoundsChange; draw uses whatever it holds, so it stays an identity matrix until
     * bounds are first set.
     */
    public final Matrix matrix = new Matrix();
    public final BitmapState state;
    public final Paint paint;

    public ScaledBitmapDrawable(Resources resources, Bitmap bitmap) {
        this(new BitmapState(bitmap, getDensityDpi(resources)));
    }

    public ScaledBitmapDrawable(BitmapState state) {
        this.state = state;
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    public static int resolveDensity(Resources resources) {
        return getDensityDpi(resources);
    }

    /**
     * A null Resources falls back to DisplayMetrics.DENSITY_DEFAULT, so the intrinsic size is then
     * scaled for the default density.
     */
    public static int getDensityDpi(Resources resources) {
        if (resources == null) {
            return DisplayMetrics.DENSITY_DEFAULT;
        } else {
            return resources.getDisplayMetrics().densityDpi;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = state.bitmap;
        if (bitmap.isRecycled()) {
            return;
        }

        if (getBounds().isEmpty()) {
            return;
        }

        final int restoreCount = canvas.save();
        // Clipping trims the parts of the image that the cover scale pushes past the bounds.
        canvas.clipRect(getBounds());
        canvas.drawBitmap(state.bitmap, matrix, paint);
        canvas.restoreToCount(restoreCount);
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.bitmap.getScaledHeight(state.density);
    }

    @Override
    public int getIntrinsicWidth() {
        return state.bitmap.getScaledWidth(state.density);
    }

    @Override
    public int getOpacity() {
        return state.bitmap.hasAlpha() || paint.getAlpha() < 255
                ? PixelFormat.TRANSLUCENT
                : PixelFormat.OPAQUE;
    }

    // Scales the bitmap to cover the bounds and centers it
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        Bitmap bitmap = state.bitmap;
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        // Empty bounds or a zero-sized bitmap would make the ratios meaningless or infinite, so
        // the matrix goes back to identity instead.
        if (bounds.isEmpty() || w <= 0 || h <= 0) {
            matrix.reset();
            return;
        }

        // Taking the larger ratio makes the image fill both axes; e.g. a 100x50 bitmap in 200x200
        // bounds at 0,0 gives scaleX 2, scaleY 4, scale 4 and a 400x200 image, so postX is
        // (200-400)/2 = -100 and postY is 0, leaving 100 pixels spilling off each side.
        float scaleX = bounds.width() / (float) (w);
        float scaleY = bounds.height() / (float) (h);
        float scale = Math.max(scaleX, scaleY);

        float postX = bounds.left + (bounds.width() - (w) * scale) / 2.0f;
        float postY = bounds.top + (bounds.height() - (h) * scale) / 2.0f;

        matrix.setScale(scale, scale);
        matrix.postTranslate(postX, postY);
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    public static class BitmapState extends ConstantState {

        public final Bitmap bitmap;
        public final int density;

        public BitmapState(Bitmap bitmap, int density) {
            this.bitmap = bitmap;
            this.density = density;
        }

        @Override
        public Drawable newDrawable() {
            return new ScaledBitmapDrawable(this);
        }

        /**
         * Unlike newDrawable(), which shares this state, this makes a new state with the same
         * bitmap and the density of the given Resources, or the default density when it is null.
         */
        @Override
        public Drawable newDrawable(Resources res) {
            return new ScaledBitmapDrawable(new BitmapState(bitmap, resolveDensity(res)));
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
