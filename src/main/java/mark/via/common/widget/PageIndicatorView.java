/*
 * Draws a centered row of filled dots, one per page, with the current page in selectedColor and
 * the rest in unselectedColor. Nothing is drawn for fewer than two pages. setCurrentIndex and
 * setIndicatorItemCount store a new value and request a redraw; the count also triggers a new
 * measure because the wrap-content width depends on it. Under right-to-left layout the highlight
 * is mirrored, so the first page lights the rightmost dot.
 */
package mark.via.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.LayoutUtils;

import app.resources.ids.ColorRes;
import res.ColorValueRes;

public class PageIndicatorView extends View {
    public int currentIndex = 0;
    public int indicatorItemCount = 0;
    public int dotSpacing;
    public int dotRadius;
    public int selectedColor;
    public int unselectedColor;
    public boolean rtl;
    public Paint dotPaint;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 2dp at density 2.75 gives 5.5 + 0.5, which truncates to 6.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void init() {
        rtl = LayoutUtils.isRtl(getContext());
        selectedColor = ColorUtils.resolveColor(getContext(), ColorRes.indicatorActive);
        unselectedColor = ActivityUtils.getColorValue(getContext(), ColorValueRes.indicatorInactive);
        dotSpacing = dpToPx(4);
        dotRadius = dpToPx(2);
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorItemCount > 1) {
            // Vertical center of the content area, shifted by half the difference between top and
            // bottom padding.
            final float by = (getMeasuredHeight() + getPaddingTop() - getPaddingBottom()) / 2.0f;
            final int containerWidth = getMeasuredWidth() + getPaddingLeft() - getPaddingRight();
            // Total dot width: 3 dots with radius 6 and spacing 11 give 36 + 22 = 58 pixels.
            final int indicatorWidth = (dotRadius * 2 * indicatorItemCount)
                    + (Math.max(0, indicatorItemCount - 1) * dotSpacing);
            // Centers the row horizontally and starts cx at the center of the first dot, not its
            // left edge.
            float cx = (containerWidth - indicatorWidth) / 2.0f + dotRadius;
            int activeIndex = currentIndex;
            if (rtl) {
                // Mirrors the highlight: with 4 dots and currentIndex 0, dot 3 (the rightmost) is
                // drawn selected.
                activeIndex = indicatorItemCount - 1 - currentIndex;
            }
            for (int i = 0; i < indicatorItemCount; i++) {
                dotPaint.setColor(i == activeIndex ? selectedColor : unselectedColor);
                canvas.drawCircle(cx, by, dotRadius, dotPaint);
                // Moves one diameter plus one gap to the next dot's center.
                cx += dotSpacing + dotRadius * 2;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthModeSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSizeSpec = MeasureSpec.getSize(widthMeasureSpec);
        // Only AT_MOST (wrap content) uses the dot row's width; other modes keep the size given in
        // the spec.
        if (widthModeSpec == MeasureSpec.AT_MOST) {
            widthSizeSpec = (dotRadius * 2 * indicatorItemCount)
                    + (Math.max(0, indicatorItemCount - 1) * dotSpacing)
                    + getPaddingLeft() + getPaddingRight();
        }
        int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
        int heightSizeSpec = MeasureSpec.getSize(heightMeasureSpec);
        if (heightModeSpec == MeasureSpec.AT_MOST) {
            // A wrapped height is one dot diameter plus vertical padding.
            heightSizeSpec = dotRadius * 2 + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(widthSizeSpec, heightSizeSpec);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        if (this.currentIndex == currentIndex) {
            return;
        }
        this.currentIndex = currentIndex;
        // postInvalidate lets this setter be called from threads other than the UI thread.
        postInvalidate();
    }

    public int getIndicatorItemCount() {
        return indicatorItemCount;
    }

    public void setIndicatorItemCount(int indicatorItemCount) {
        if (this.indicatorItemCount == indicatorItemCount) {
            return;
        }
        this.indicatorItemCount = indicatorItemCount;
        // A wrap-content width follows the count, so the view is measured again.
        requestLayout();
        postInvalidate();
    }
}
