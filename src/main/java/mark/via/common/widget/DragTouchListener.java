/*
 * Turns touches on one view into a tap, a drag started by a 300 ms hold, or a damped one-axis
 * swipe toward an edge. Down records the start and schedules the hold check. Each move either
 * follows the finger (drag) or locks an axis and tracks which edge was reached. Up or cancel
 * animates the view to its drop point or back to rest, and only when that animation ends does
 * finishTouch report the outcome through DragCallback.
 */
package mark.via.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.valmeno.support.utils.ViewUtils;

import java.lang.ref.WeakReference;

public class DragTouchListener implements View.OnTouchListener {
    /**
     * Per-event movement, 6 dp in pixels, that a step must exceed to lock the swipe axis; it also
     * scales the release duration.
     */
    public final int touchSlop;
    public int edgeThreshold;

    public WeakReference dragViewRef;
    /**
     * Raw coordinates of the latest event, not only the down event: each move overwrites them, so
     * deltas are per step.
     */
    public int downX;
    public int downY;
    /**
     * Holds the time of the down event despite its name; it is compared with upTime to decide
     * whether a release counts as a tap.
     */
    public long moveTime;
    private long upTime;
    public float originAlpha;
    private ValueAnimator releaseAnimator;

    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 300 ms after down; a drag begins only if no swipe axis has been locked by then
            // and long press is enabled.
            if (lockedDirection == 0 && longPressEnabled) {
                dragging = true;
                View v = (View) dragViewRef.get();
                if (v != null) {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    v.setAlpha(0.5f);
                }
            }
        }
    };

    public boolean dragging = false;
    public boolean longPressEnabled = true;

    // Bits 1 and 2 allow horizontal movement, 4 and 8 vertical; 0 until the gesture direction is known
    public int lockedDirection = 0;
    // Edge reached by the swipe: 1 left, 2 right, 4 up, 8 down, 0 none
    public int pendingAction = 0;

    public DragCallback callback;

    public DragTouchListener(View v) {
        if (v == null) {
            throw new NullPointerException("The drag view can not be null");
        }
        v.setOnTouchListener(this);
        touchSlop = ViewUtils.dpToPx(v.getContext(), 6.0f);
        edgeThreshold = ViewUtils.dpToPx(v.getContext(), 30.0f);
    }

    public DragTouchListener setCallback(DragCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(v, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.performClick();
                animateRelease(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(v, event);
                break;
        }
        return true;
    }

    public final void handleTouchDown(View v, MotionEvent event) {
        dragViewRef = new WeakReference(v);
        // Ending a running release fires its end listener, so finishTouch for the previous gesture
        // runs here, before dragging is cleared for the new one.
        if (releaseAnimator != null && releaseAnimator.isStarted()) {
            releaseAnimator.end();
        }
        dragging = false;
        v.postDelayed(longPressRunnable, 300);
        originAlpha = v.getAlpha();

        downX = (int) event.getRawX();
        downY = (int) event.getRawY();
        moveTime = SystemClock.elapsedRealtime();
    }

    public final void handleTouchMove(View v, MotionEvent event) {
        // Deltas are measured from the previous event, so the slop test below applies to a single
        // step, not to the total distance from the down point.
        int deltaX = (int) (event.getRawX() - downX);
        int deltaY = (int) (event.getRawY() - downY);
        downX = (int) event.getRawX();
        downY = (int) event.getRawY();

        if (dragging) {
            v.setTranslationX(v.getTranslationX() + deltaX);
            v.setTranslationY(v.getTranslationY() + deltaY);
            return;
        }

        if (lockedDirection == 0
                && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
            // The larger component picks the axis: a step of 15 px across and 4 px down, with a 12
            // px slop, locks horizontal (0x3).
            lockedDirection = (Math.abs(deltaX) > Math.abs(deltaY)) ? 0x3 : 0xC;
            v.removeCallbacks(longPressRunnable);
        }

        if (lockedDirection == 0) {
            return;
        }

        int newX = 0;
        int newY = 0;

        // A cleared bit 1 keeps translation at or above zero and a cleared bit 2 keeps it at or
        // below; this class only assigns 0x3 or 0xC, so the view moves freely along the locked
        // axis while the other axis is set to 0.
        if ((lockedDirection & 0x3) != 0) {
            // Damped to three quarters of the finger movement, so a 20 px step moves the view 15
            // px.
            int i = (int)(deltaX * 0.75f);
            if ((lockedDirection & 0x1) == 0) {
                newX = Math.max(0, (int)(v.getTranslationX() + i));
            } else if ((lockedDirection & 0x2) == 0){
                newX = Math.min(0, (int)(v.getTranslationX() + i));
            }else{
                newX = (int)(v.getTranslationX() + i);
            }
        } else {
            int i = (int)(deltaY * 0.75f);
            newY = (lockedDirection & 0x4) == 0 ? Math.max(0, (int)(v.getTranslationY() + i))
                    : ((lockedDirection & 0x8) == 0 ? Math.min(0, (int)(v.getTranslationY() + i)) : (int)(v.getTranslationY() + i));
        }

        v.setTranslationX(newX);
        v.setTranslationY(newY);

        // With a 60 px threshold, a newX of -70 sets 1 (left) and 70 sets 2 (right); anything
        // inside the threshold clears the action.
        if (Math.abs(newX) > edgeThreshold) {
            pendingAction = (newX <= 0) ? 1 : 2;
        } else if (Math.abs(newY) > edgeThreshold) {
            pendingAction = (newY <= 0) ? 4 : 8;
        } else {
            pendingAction = 0;
        }

        if (callback != null) {
            callback.onSwipeHighlight(pendingAction);
        }
    }

    public final void animateRelease(final View v, final MotionEvent event) {
        upTime = SystemClock.elapsedRealtime();
        int startX = (int) v.getTranslationX();
        int startY = (int) v.getTranslationY();
        final int moveX;
        final int moveY;

        // A drag animates to the drop point: startX cancels out, so the final translation is the
        // target x minus the view's left edge.
        if (dragging) {
            v.setAlpha(originAlpha);
            int[] position;
            if (callback == null) {
                position = new int[]{downX, downY};
            } else {
                position = callback.findDropPosition(v, downX, downY);
            }
            moveX = position[0] - v.getLeft() - startX;
            moveY = position[1] - v.getTop() - startY;
        } else {
            moveX = -startX;
            moveY = -startY;
            v.removeCallbacks(longPressRunnable);
        }

        // Duration grows with the larger axis movement, from 100 ms up to 250 ms; with a 12 px
        // slop, a 180 px move gives 180/360*150+100 = 175 ms.
        long duration = (long) (Math.min(1f, Math.max(Math.abs(moveY), Math.abs(moveX)) / (touchSlop * 30f)) * 150) + 100;
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        releaseAnimator = anim;
        anim.addUpdateListener(animation -> {
            float t = (Float) animation.getAnimatedValue();
            v.setTranslationX((int) (moveX * t + startX));
            v.setTranslationY((int) (moveY * t + startY));
        });
        anim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                finishTouch(v, event);
            }
        });
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(duration);
        anim.start();
    }

    public final void finishTouch(View v, MotionEvent event) {
        if (callback == null) {
            pendingAction = 0;
            lockedDirection = 0;
            return;
        }

        // A drag never locks an axis, because moves return before the lock test once dragging
        // starts, so skipping the reset below leaves lockedDirection at 0.
        if (dragging) {
            v.setTranslationX(0f);
            v.setTranslationY(0f);
            callback.onDragEnd();
            return;
        } else {
            if (pendingAction != 0) {
                callback.onSwipeAction(pendingAction);
                pendingAction = 0;
                callback.onSwipeHighlight(pendingAction);
            } else if (lockedDirection == 0 && upTime - moveTime < 300) {
                callback.onClick();
            }
        }
        lockedDirection = 0;
    }

    public interface DragCallback {
        int[] findDropPosition(View draggedView, int downX, int downY);

        void onDragEnd();

        void onSwipeHighlight(int action);

        void onSwipeAction(int action);

        void onClick();
    }
}
