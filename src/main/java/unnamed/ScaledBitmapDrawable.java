/*
 * Draws one bitmap scaled to cover the drawable's bounds, centred and clipped to them. The bitmap
 * and its density live in BitmapState, the ConstantState shared by drawables created from it,
 * while each drawable owns its Matrix and Paint. onBoundsChange rebuilds the matrix whenever the
 * bounds change, and draw only applies it.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ScaledBitmapDrawable extends Drawable {
    /**
     * Bitmap-to-canvas transform, recomputed in onBoundsChange. It stays identity until bounds are
     * first set.
     */
    public final Matrix mMatrix = new Matrix();
    public final BitmapState mState;
    public final Paint mPaint;

    public ScaledBitmapDrawable(BitmapState state) {
        super();
        this.mState = state;
        this.mPaint = new Paint(3);
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap cannot be drawn and empty bounds leave nothing to show, so both cases
        // return early.
        if((BitmapState.getBitmap(this.mState).isRecycled())) {
            return;
        }
        if((this.getBounds().isEmpty())) {
            return;
        }
        int saveCount = canvas.save();
        // The cover scale makes the bitmap overhang the bounds on one axis. The clip cuts off the
        // overhang, and restoreToCount undoes the clip afterwards.
        canvas.clipRect(this.getBounds());
        canvas.drawBitmap(BitmapState.getBitmap(this.mState), this.mMatrix, this.mPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public ConstantState getConstantState() {
        return this.mState;
    }

    @Override
    public int getIntrinsicHeight() {
        // Scaled by the state's density, so the same bitmap reports different intrinsic sizes for
        // different target densities.
        return BitmapState.getBitmap(this.mState).getScaledHeight(BitmapState.getDensity(this.mState));
    }

    @Override
    public int getIntrinsicWidth() {
        return BitmapState.getBitmap(this.mState).getScaledWidth(BitmapState.getDensity(this.mState));
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT and -1 is OPAQUE. Either bitmap alpha or a paint alpha
        // below 255 makes the drawable translucent.
        int opacity = BitmapState.getBitmap(this.mState).hasAlpha() || (this.mPaint.getAlpha() < 255) ? -3 : -1;
        return opacity;
    }

    // Scales the bitmap to cover the bounds and centers it
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = BitmapState.getBitmap(this.mState).getWidth();
        int height = BitmapState.getBitmap(this.mState).getHeight();
        if(bounds.isEmpty()) {
            this.mMatrix.reset();
            return;
        }

        // A zero or negative bitmap size would divide by zero, so the matrix falls back to
        // identity.
        if(width > 0) {
            if(height <= 0) {
                this.mMatrix.reset();
                return;
            }

            // The larger ratio makes the bitmap fill both dimensions. Example: a 100x50 bitmap in
            // 200x200 bounds at the origin gives scale max(2, 4) = 4, so the image is 400x200, dx
            // = (200 - 400) / 2 = -100 and dy = 0, and 100 pixels are cut from each side.
            float scale = Math.max(((float)bounds.width()) / ((float)width), ((float)bounds.height()) / ((float)height));
            float dx = ((float)bounds.left) + (((float)bounds.width()) - (((float)width) * scale)) / 2f;
            float dy = ((float)bounds.top) + (((float)bounds.height()) - (((float)height) * scale)) / 2f;
            this.mMatrix.setScale(scale, scale);
            this.mMatrix.postTranslate(dx, dy);
            return;
        }

        this.mMatrix.reset();
    }

    @Override
    public void setAlpha(int alpha) {
        // Skipping an unchanged alpha avoids a needless redraw.
        if(this.mPaint.getAlpha() == alpha) {
            return;
        }

        this.mPaint.setAlpha(alpha);
        this.invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        this.mPaint.setColorFilter(filter);
        this.invalidateSelf();
    }

    public ScaledBitmapDrawable(Resources resources, Bitmap icon) {
        this(new BitmapState(icon, ScaledBitmapDrawable.getDensityDpi(resources)));
    }

    public static int getTargetDensity(Resources resources) {
        return ScaledBitmapDrawable.getDensityDpi(resources);
    }

    public static int getDensityDpi(Resources res) {
        if(res == null) {
            // 160 is DisplayMetrics.DENSITY_DEFAULT, used when no Resources are given.
            return 160;
        }

        return res.getDisplayMetrics().densityDpi;
    }

    public static class BitmapState extends ConstantState {
        public final Bitmap bitmap;
        public final int density;

        public BitmapState(Bitmap bitmap, int density) {
            super();
            this.bitmap = bitmap;
            this.density = density;
        }

        public static Bitmap getBitmap(BitmapState state) {
            return state.bitmap;
        }

        public static int getDensity(BitmapState state) {
            return state.density;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            return new ScaledBitmapDrawable(this);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            // Keeps the same bitmap but takes the density from the given resources, so the new
            // drawable's intrinsic size follows that display.
            int density = ScaledBitmapDrawable.getTargetDensity(res);
            return new ScaledBitmapDrawable(new BitmapState(this.bitmap, density));
        }
    }
}
