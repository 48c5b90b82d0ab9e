/*
 * Lets the user drag a child of this frame sideways with a ViewDragHelper and springs it back to
 * the left padding when released. Touch events go to the helper only while draggable is set. The
 * helper calls into DragCallback, which clamps the movement to dragDistance on either side, adds
 * resistance on sides where canScroll reports true, and passes a normalized offset to the
 * DragListener. After release, computeScroll drives the settle animation one frame at a time.
 */
package com.valmeno.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.valmeno.support.utils.LayoutUtils;

import androidx.customview.widget.ViewDragHelper;
import androidx.core.view.ViewCompat;

public class DragLayout extends FrameLayout {
    public ViewDragHelper dragHelper;
    public float dragOffset;
    /**
     * Maximum travel in pixels on either side of the left padding; it is also the divisor that
     * normalizes dragOffset.
     */
    public int dragDistance = 300;
    public DragListener dragListener;
    /**
     * Read once in initView; it decides which side canScroll is asked about and flips the sign of
     * the reported offset.
     */
    public boolean rtlEnabled = false;
    public boolean draggable = true;
    public boolean interceptTouch = false;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling moves the child one step toward the target set in onViewReleased, and
        // posting another frame keeps the animation running until it returns false.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While set, a touch that starts here stops the parent from taking over the gesture until
        // the finger lifts.
        if (interceptTouch) {
            int action = ev.getActionMasked();
            if (action ==  MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The argument is rtlEnabled when the left-side resistance is chosen and its negation for the
     * right side. Returning true gives that side a scale of 1.6, so the finger moves 1.6 px per
     * pixel the child moves. The default gives no resistance on either side.
     */
    public boolean canScroll(boolean left) {
        return false;
    }

    public final void initView() {
        rtlEnabled = LayoutUtils.isRtl(getContext());
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public boolean isDragging() {
        // State 1 is ViewDragHelper's dragging state, so this is false while idle or settling.
        return dragHelper.getViewDragState() == 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!draggable) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!draggable) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // A cancelled gesture resets the offset before the helper sees the event, so a release
        // reported for that gesture passes an offset of 0.
        if (action == MotionEvent.ACTION_CANCEL) {
            dragOffset = 0;
        }
        dragHelper.processTouchEvent(ev);
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setDragDistance(int distance) {
        dragDistance = distance;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDraggale(boolean draggable) {
        this.draggable = draggable;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.interceptTouch = intercept;
    }

    public interface DragListener {

        /**
         * Invoked while the view is dragged and when it is released.
         * The offset is the horizontal travel relative to the drag distance; its sign is flipped in RTL layouts.
         *
         * @param offset   The horizontal travel relative to the drag distance.
         * @param released If the drag is end.
         */
        void onDragged(float offset, boolean released);
    }

    public class DragCallback extends ViewDragHelper.Callback {
        public float edgeScaleLeft, edgeScaleRight;
        public float position;

        // Any child may be captured.
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        // Called when a child is captured; picks the resistance for each side.
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // Resistance is chosen at each capture, so a change in canScroll's answer takes effect
            // on the next drag.
            edgeScaleLeft = canScroll(rtlEnabled) ? 1.6f : 1.0f;
            edgeScaleRight = canScroll(!rtlEnabled) ? 1.6f : 1.0f;

            // Rebuilds the scaled position from where the child sits now, so grabbing it
            // mid-settle continues without a jump. A child 50 px left of the padding with a left
            // scale of 1.6 gives a position of -80.
            int travel = capturedChild.getLeft() - getPaddingLeft();
            position = travel * (travel < 0 ? edgeScaleLeft : edgeScaleRight);
        }

        // Horizontal drag range of a child.
        @Override
        public int getViewHorizontalDragRange(View child) {
            // Any positive range lets the helper treat children as horizontally draggable when it
            // checks touch slop.
            return 1;
        }

        // Clamps the horizontal position of the dragged child.
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Outside the dragging state, the proposed left is clamped to padding ± dragDistance
            // with no resistance, and position is left unchanged.
            if (!isDragging()) {
                return Math.max(getPaddingLeft() - dragDistance,
                        Math.min(getPaddingLeft() + dragDistance, left));
            }

            // position adds up raw finger movement, and dividing by the side's scale turns it into
            // child movement. With dragDistance 300 and a right scale of 1.6, position can reach
            // 480, which maps back to 300 px, and a position of 160 puts the child 100 px right of
            // the padding.
            position = Math.max(-dragDistance * edgeScaleLeft,
                    Math.min(dragDistance * edgeScaleRight, position + dx));

            return getPaddingLeft() + (int) (position / (position < 0 ? edgeScaleLeft : edgeScaleRight));
        }

        // Called when the dragged child has moved.
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Dividing by 0.8 makes the offset reach 1 at 80% of dragDistance: 240 px of travel
            // with dragDistance 300 gives 1.0, and full travel gives 1.25.
            dragOffset = (float) (left - getPaddingLeft()) / dragDistance / .8f;
            if (rtlEnabled) {
                dragOffset = -dragOffset;
            }
            if (dragListener != null) {
                // The listener hears only drags in progress; moves made by the settle animation
                // update dragOffset without a callback.
                if (isDragging()) {
                    dragListener.onDragged(dragOffset, false);
                }
            }
            invalidate();
        }

        // Called when the dragged child is released; settles it back to the padding origin.
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (dragListener != null) {
                // Reports the last offset before settling back, so the listener learns where the
                // drag ended rather than 0.
                dragListener.onDragged(dragOffset, true);
            }
            dragHelper.settleCapturedViewAt(getPaddingLeft(), getPaddingTop());
            invalidate();
        }
    }
}
