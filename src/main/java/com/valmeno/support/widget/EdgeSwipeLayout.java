package com.valmeno.support.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.LayoutUtils;

/**
 * Swipe-back container: the content can be dragged from the start edge towards the end. Released
 * past the scroll threshold (or flung), it slides fully out, and the listener sees an offset of 1;
 * otherwise it settles back. A negative edge size makes the whole width the edge; a drag never
 * starts where a child can still scroll towards the start. The system back gesture drives the same
 * slide: startBack, updateBackProgress, then commitBack (slides out), resetBack or cancelBack
 * (settle back).
 */
public class EdgeSwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStateChanged(int state);

        void onPageScrolled(int position, float positionOffset);

        boolean canDrag(int dx);
    }

    public final ViewDragHelper dragHelper;
    public View content;
    public SwipeListener swipeListener;
    public boolean gestureEnabled = true;
    public int edgeSize = -1;
    public int scrollThresholdSize;
    public float downX;
    public float downY;

    public EdgeSwipeLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /**
     * Holds the fragment's content; a full swipe pops the fragment, and the root fragment cannot
     * be swiped away.
     */
    public void attach(final Fragment fragment, View view) {
        attachContent(view);
        setSwipeListener(new SwipeListener() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset) {
                if (positionOffset >= 1f && fragment.isAdded() && !fragment.isRemoving()) {
                    fragment.getParentFragmentManager().popBackStack();
                }
            }

            @Override
            public boolean canDrag(int dx) {
                return !FragmentUtils.isRootFragment(fragment);
            }
        });
    }

    public void attachContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    public void setScrollThresholdSize(int size) {
        this.scrollThresholdSize = size;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
        if (!enabled) {
            dragHelper.abort();
        }
    }

    /**
     * Starts a back-gesture slide; false when the gesture is off or the content may not leave.
     */
    public boolean startBack() {
        if (!gestureEnabled || content == null || getWidth() == 0
                || (swipeListener != null && !swipeListener.canDrag(direction()))) {
            return false;
        }
        dragHelper.abort();
        return true;
    }

    /**
     * Moves the content by a part of the width that follows the gesture's progress, 0 to 1.
     */
    public void updateBackProgress(float progress) {
        if (content == null) {
            return;
        }
        int left = Math.round(Math.max(0f, Math.min(1f, progress)) * getWidth() / 2f) * direction();
        content.offsetLeftAndRight(left - content.getLeft());
        if (swipeListener != null && getWidth() > 0) {
            swipeListener.onPageScrolled(0, Math.abs(left) / (float) getWidth());
        }
    }

    public void commitBack() {
        settleContent(getWidth() * direction());
    }

    public void resetBack() {
        settleContent(0);
    }

    public void cancelBack() {
        settleContent(0);
    }

    public final void settleContent(int left) {
        if (content != null && dragHelper.smoothSlideViewTo(content, left, 0)) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * 1 when the content leaves towards the right, -1 in a right-to-left layout.
     */
    public final int direction() {
        return LayoutUtils.isRtl(getContext()) ? -1 : 1;
    }

    public final boolean inEdge(float x) {
        if (edgeSize < 0) {
            return true;
        }
        return direction() > 0 ? x <= edgeSize : x >= getWidth() - edgeSize;
    }

    /**
     * Whether a view under (x, y), in this layout's coordinates, can still scroll against the
     * swipe direction.
     */
    public final boolean canChildScroll(View view, int dx, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int childX = x + view.getScrollX() - child.getLeft();
                int childY = y + view.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && childX >= 0 && childX < child.getWidth()
                        && childY >= 0 && childY < child.getHeight() && canChildScroll(child, dx, childX, childY)) {
                    return true;
                }
            }
        }
        return view != content && view.canScrollHorizontally(-dx);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!gestureEnabled || content == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            if (!inEdge(downX)) {
                return false;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // Only a move mostly along the swipe direction, that no child would scroll, may start it.
            if (!inEdge(downX) || dx * direction() <= 0 || Math.abs(dx) < Math.abs(ev.getY() - downY)
                    || canChildScroll(content, direction(), (int) downX - content.getLeft(),
                    (int) downY - content.getTop())) {
                return false;
            }
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled || content == null
                || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !inEdge(event.getX()))) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    public final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content && gestureEnabled
                    && (swipeListener == null || swipeListener.canDrag(direction()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return direction() > 0 ? Math.max(0, Math.min(left, getWidth())) : Math.min(0, Math.max(left, -getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (swipeListener != null && getWidth() > 0) {
                swipeListener.onPageScrolled(0, Math.abs(left) / (float) getWidth());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int distance = Math.abs(releasedChild.getLeft());
            int threshold = scrollThresholdSize > 0 ? Math.min(scrollThresholdSize, getWidth() / 2) : getWidth() / 2;
            boolean out = distance >= threshold || xvel * direction() > dragHelper.getMinVelocity() * 4;
            dragHelper.settleCapturedViewAt(out ? getWidth() * direction() : 0, 0);
            postInvalidateOnAnimation();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (swipeListener != null) {
                swipeListener.onStateChanged(state);
            }
        }
    }
}
