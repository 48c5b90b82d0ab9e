/*
 * A frame layout whose child can be dragged sideways and springs back. Touch events go to a
 * ViewDragHelper, and its DragCallback limits how far the child moves, turns the child's position
 * into a normalized offset for the DragListener, and on release settles the child back to the left
 * padding. computeScroll drives that settle frame by frame. When dragging is switched off, plain
 * FrameLayout touch handling applies, and a separate flag can stop the parent from taking the
 * gesture.
 */
package unnamed;

import android.content.Context;
import app.util.LayoutUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.customview.widget.ViewDragHelper;

public class DraggableFrameLayout extends FrameLayout {
    public DragListener dragListener;
    public ViewDragHelper dragHelper;
    /**
     * Maximum horizontal travel in pixels on either side of the left padding, and also the divisor
     * when a position is turned into the reported offset.
     */
    public int dragDistance = 300;
    /**
     * Normalized position handed to the listener and reset to 0 on cancel; it is separate from
     * DragCallback.offset, which is in scaled pixels.
     */
    public float offset;
    /**
     * Read once in init; it flips the sign of the reported offset and decides which side canDragTo
     * is asked about.
     */
    public boolean rtl = false;
    public boolean draggable = true;
    public boolean interceptTouch = false;


    public DraggableFrameLayout(Context context) {
        this(context, null);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        rtl = LayoutUtils.isRtl(getContext());
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a settle started by onViewReleased is running, keep scheduling redraws so this
        // method runs again on each frame; the redraws stop once the helper reports that the view
        // has arrived.
        if(dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // From down to up, ask the parent not to intercept, so an enclosing scrolling container
        // cannot take over the horizontal drag.
        if (interceptTouch) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!draggable) {
            return super.onInterceptTouchEvent(ev);
        }
        // The drag helper decides when to take the gesture away from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            // Cancel clears the listener-facing offset before the helper sees the event.
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                break;
        }

        dragHelper.processTouchEvent(event);
        // Claims every event while draggable so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Always false here, so both scales in onViewCaptured are 1; a subclass can override it to add
     * resistance on one side.
     */
    public boolean canDragTo(boolean direction) {
        return false;
    }

    public void setDragDistance(int dragDistance) {
        this.dragDistance = dragDistance;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setDraggale(boolean draggale) {
        this.draggable = draggale;
    }

    public boolean isDragging() {
        // drag state 1 means a view is being dragged
        return dragHelper.getViewDragState() == 1;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouch = interceptTouchEvent;
    }

    public static interface DragListener {
        void onDrag(float offset, boolean isTouchEvent);
    }

    /**
     * Maps the helper's callbacks onto this layout: any child may be captured, its horizontal
     * movement is clamped and damped, and each position change is reported.
     */
    public class DragCallback extends ViewDragHelper.Callback {
        /**
         * Divisors for movement left and right of the padding; with 1.6 the child moves 1 pixel
         * for every 1.6 pixels of finger travel on that side.
         */
        public float leftScale;
        public float rightScale;
        /**
         * Accumulated finger travel in scaled pixels, seeded from the child's position when it is
         * captured.
         */
        public float offset;

        @Override
        public boolean tryCaptureView(final View child, final int pointerId) {
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(final View child) {
            // Any positive range marks children as horizontally draggable.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(final View child, final int left, final int dx) {
            // Outside the drag state, only keep the child within dragDistance of the left padding.
            if (!isDragging()) {
                return Math.max(getPaddingLeft() - dragDistance,
                    Math.min(getPaddingLeft() + dragDistance, left));
            }
            // Worked example with dragDistance 300 and rightScale 1.6: offset may grow to 480,
            // which puts the child at padding + 480 / 1.6 = padding + 300, and a dx of 16 moves
            // the child 10 pixels.
            offset = Math.max(-dragDistance * leftScale,
                Math.min(dragDistance * rightScale, offset + dx));
            return getPaddingLeft() + (int) (offset / (offset < 0 ? leftScale : rightScale));
        }

        @Override
        public void onViewCaptured(final View capturedChild, final int activePointerId) {
            // The left side asks canDragTo with rtl, so the meaning of the direction flag flips
            // with layout direction.
            leftScale = canDragTo(rtl) ? 1.6f : 1;
            rightScale = canDragTo(!rtl) ? 1.6f : 1;
            // Seeding offset from the current position, scaled back up, keeps a child grabbed
            // mid-settle from jumping.
            int left = capturedChild.getLeft() - getPaddingLeft();
            if (left < 0) {
                offset = left * leftScale;
            } else {
                offset = left * rightScale;
            }
        }

        @Override
        public void onViewPositionChanged(final View changedView,
                                          final int left, final int top, final int dx, final int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Example: with dragDistance 300 and the child 240 px right of the padding, 240 / 300
            // = 0.8 and 0.8 / 0.8 = 1.0; the full 300 px gives 1.25.
            DraggableFrameLayout.this.offset = (left - getPaddingLeft()) / (float) dragDistance;
            DraggableFrameLayout.this.offset /= .8f;
            if (rtl) {
                DraggableFrameLayout.this.offset = -DraggableFrameLayout.this.offset;
            }
            // Offsets are reported only during an active drag, not while the child settles back.
            if (dragListener != null && isDragging()) {
                dragListener.onDrag(DraggableFrameLayout.this.offset, false);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(final View releasedChild,
                                   final float xvel, final float yvel) {
            if (dragListener != null) {
                // Reports the last offset with the flag set, before the child is sent back.
                dragListener.onDrag(DraggableFrameLayout.this.offset, true);
            }
            // The child always returns to the padding origin whatever the release velocity, and
            // computeScroll animates the move.
            dragHelper.settleCapturedViewAt(getPaddingLeft(), getPaddingTop());
            invalidate();
        }
    }
}
