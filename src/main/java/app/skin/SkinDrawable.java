/*
 * Draws a replacement icon bitmap in place of a wrapped drawable while keeping the wrapped
 * drawable's size, tint, alpha and state handling. Until setBitmap supplies a bitmap, drawing,
 * state and invalidation go to the wrapped drawable. After that, the bitmap is scaled into the
 * bounds through a shared Paint that carries the same alpha and color filter. Tint and any
 * explicit color filter are merged in updateColorFilter and pushed to both the Paint and the
 * wrapped drawable, so switching between the two drawing paths keeps the same look.
 */
package app.skin;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Lightweight drawable that renders an externally decoded icon bitmap while
 * keeping the original drawable's bounds, tint, and state behavior.
 */
public final class SkinDrawable extends Drawable implements Drawable.Callback {
    private final Drawable drawable;
    /**
     * Bitmap filtering smooths the icon when it is stretched to bounds that differ from its own
     * pixel size.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    private Bitmap bitmap;
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    private ColorFilter colorFilter;

    /**
     * A null drawable gives a 96×96 intrinsic size and a transparent placeholder. Otherwise the
     * drawable is mutated so that state, tint and alpha set here do not reach other users of the
     * same resource. This object becomes its callback so its invalidations and animation frames
     * are forwarded.
     */
    public SkinDrawable(Drawable drawable) {
        intrinsicWidth = drawable == null ? 96 : drawable.getIntrinsicWidth();
        intrinsicHeight = drawable == null ? 96 : drawable.getIntrinsicHeight();
        this.drawable = drawable == null ? new ColorDrawable(Color.TRANSPARENT) : drawable.mutate();
        this.drawable.setCallback(this);
    }

    /**
     * Detaching the callback stops the wrapped drawable, which is no longer drawn, from triggering
     * redraws of this one.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        drawable.setCallback(null);
        invalidateSelf();
    }

    /**
     * An explicit color filter wins over the tint. Otherwise the tint color for the current state,
     * falling back to its default color, is combined with the tint mode. With neither a filter nor
     * both tint list and mode, the filter is cleared.
     */
    private void updateColorFilter() {
        ColorFilter filter = colorFilter;
        if (filter == null && tintList != null && tintMode != null) {
            filter = new PorterDuffColorFilter(tintList.getColorForState(getState(), tintList.getDefaultColor()), tintMode);
        }
        paint.setColorFilter(filter);
        drawable.setColorFilter(filter);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        return drawable.setLevel(level);
    }

    /**
     * Re-resolves the tint for the new state, and reports a change when either the wrapped
     * drawable changed or the tint depends on state.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = drawable.setState(state);
        updateColorFilter();
        invalidateSelf();
        return changed || tintList != null && tintList.isStateful();
    }

    /**
     * Once a bitmap is shown, the wrapped drawable's own states no longer affect drawing, so only
     * a state-dependent tint keeps this stateful.
     */
    @Override
    public boolean isStateful() {
        return tintList != null && tintList.isStateful()
                || bitmap == null && drawable.isStateful();
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    /**
     * Reported as translucent whatever is drawn, so callers never assume the bounds are fully
     * covered.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (bitmap == null) {
            drawable.draw(canvas);
        } else {
            // A null source rectangle draws the whole bitmap stretched to the bounds, for example
            // a 96×96 icon into 48×48 bounds.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        drawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        updateColorFilter();
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        // This is the tint-derived filter when no explicit one was set, not only what
        // setColorFilter received.
        return paint.getColorFilter();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // super is called separately first so both calls always run; placing it after || would
        // skip it whenever the wrapped drawable reports a change.
        boolean superChanged = super.setVisible(visible, restart);
        return drawable.setVisible(visible, restart) || superChanged;
    }

    @Override
    public void setTint(int tint) {
        setTintList(ColorStateList.valueOf(tint));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tintList = tint;
        updateColorFilter();
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        tintMode = mode;
        updateColorFilter();
        invalidateSelf();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // Invalidations and scheduling from the wrapped drawable are passed on as if they came
        // from this drawable.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        return androidx.core.graphics.drawable.DrawableCompat.setLayoutDirection(drawable, layoutDirection);
    }
}
