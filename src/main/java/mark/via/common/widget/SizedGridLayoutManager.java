/*
 * Extends GridLayoutManager to clamp the width and height passed to setMeasuredDimension between
 * optional minimum and maximum bounds, each held in a public field.
 */
package mark.via.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Clamps the sizes passed to setMeasuredDimension. A bound of 0 is ignored.
 */
public class SizedGridLayoutManager extends GridLayoutManager {
    /**
     * Each bound is off while 0; a positive value is compared in the same units as the measured
     * sizes.
     */
    public int maxWidth = 0;
    public int maxHeight = 0;
    public int minHeight = 0;
    public int minWidth = 0;

    public SizedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        int height = heightSize;
        // Each check tests the incoming size, not the clamped one. Example: minHeight 300,
        // maxHeight 200: heightSize 100 gives 300, but heightSize 250 gives 200.
        if(minHeight > 0 && heightSize < minHeight) {
            height = minHeight;
        }
        if(maxHeight > 0 && heightSize > maxHeight) {
            height = maxHeight;
        }
        int width = widthSize;
        if(minWidth > 0 && widthSize < minWidth) {
            width = minWidth;
        }
        if(maxWidth > 0 && widthSize > maxWidth) {
            width = maxWidth;
        }
        super.setMeasuredDimension(width, height);
    }

    public void setMaxHeight(int maxHeight) {
        // Does not request layout. The value is read on the next setMeasuredDimension.
        this.maxHeight = maxHeight;
    }

    public SizedGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
