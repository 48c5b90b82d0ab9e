/*
 * A FrameLayout whose height is capped at a settable maximum by rewriting the height measure spec
 * before normal measurement.
 */
package mark.via.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MaxHeightLayout extends FrameLayout {
    /**
     * -1, or any value of zero or below, means no cap.
     */
    public int m_maxHeight = -1;

    public MaxHeightLayout(Context context) {
        this(context, null);
    }

    public MaxHeightLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MaxHeightLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    // android.widget.FrameLayout, android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_maxHeight > 0) {
            int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(m_maxHeight, Integer.MIN_VALUE);
            // Mode 0 is UNSPECIFIED. It becomes AT_MOST the maximum, so the content may be shorter
            // but never taller.
            if (View.MeasureSpec.getMode(heightMeasureSpec) == 0) {
                heightMeasureSpec = makeMeasureSpec;
            } else {
                // Other modes keep their mode and take the smaller size; for example, 800 with a
                // maximum of 500 gives 500.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(heightMeasureSpec), m_maxHeight), View.MeasureSpec.getMode(heightMeasureSpec));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        m_maxHeight = maxHeight;
        // Remeasures so the new cap applies.
        requestLayout();
    }
}
