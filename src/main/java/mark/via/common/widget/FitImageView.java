/*
 * Stretches the drawable over the view's padded content area: its bounds are set to that size and
 * the image matrix is reset to identity. setFrame re-applies this on each layout, and
 * refreshBounds does so on demand without the shrink rule below.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class FitImageView extends ImageView {
    public int mLastWidth;
    public int mLastHeight;

    public FitImageView(Context context) {
        super(context);
        initScaleType();
    }

    public final void initScaleType() {
        setScaleType(ScaleType.MATRIX);
    }

    public void refreshBounds() {
        applyBounds(false, getWidth(), getHeight());
    }

    public final void applyBounds(boolean fromFrame, int frameWidth, int frameHeight) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int width = frameWidth - getPaddingLeft() - getPaddingRight();
        int height = frameHeight - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }

        // On layout, a height drop at the same width keeps the old height, so the image is cropped
        // rather than squeezed. Stored 400x800 and a new 400x600 gives 400x800, while 300x600
        // replaces the stored size.
        if (fromFrame && mLastWidth == width && height < mLastHeight) {
            height = mLastHeight;
        } else {
            mLastWidth = width;
            mLastHeight = height;
        }
        drawable.setBounds(0, 0, width, height);

        Matrix matrix = getImageMatrix();
        matrix.reset();
        setImageMatrix(matrix);
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        boolean applied = super.setFrame(l, t, r, b);
        applyBounds(true, r - l, b - t);
        return applied;
    }
}
