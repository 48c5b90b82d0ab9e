/*
 * Turns the touch stream on a target view into one of two gestures: a horizontal swipe that slides
 * an indicator view, or a vertical drag that changes a progress value owned by the callback.
 * onTouchEvent sends each down, move, up, cancel and second-finger event to the matching method.
 * startGesture records the start point and enters DETECTING, and onMove then steps a small state
 * machine through the direction checks into HORIZONTAL or one of the vertical states.
 * finishGesture settles the result through the callback or an animator. cancelGesture restores the
 * shown state saved when the first vertical drag began.
 */
package mark.via.common.widget;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valmeno.support.utils.ViewUtils;

public class GestureTouchEvent {

    /**
     * Supplies the rules the gesture reads and the state it drives, including a progress value
     * whose ends are 0 and 1.
     */
    public interface Callback {

        boolean canSwipeHorizontally(View view);

        boolean canDragVertically();

        boolean isSwipeable(View targetView);

        /**
         * Bit mask: 1 allows a swipe toward larger raw X, 2 toward smaller, as tested in
         * detectHorizontal.
         */
        int getSwipeDirections(View targetView);

        void onHorizontalDragStart(View indicatorView, int direction);

        void settleHorizontal(int direction);

        void onDragStart();

        boolean isShowing();

        void setShowing(boolean showing);

        float getProgress();

        void setProgress(float progress);

        int getSwipeSize();

        void settle(boolean opening);
    }

    public final View indicatorView;
    public final Callback callback;
    public final int touchSlop;
    /**
     * Four dp in pixels. A DETECTING move must pass it before counting as horizontal, and
     * horizontal travel must beat vertical travel by it.
     */
    public final int dragThreshold;

    /**
     * AWAITING_HORIZONTAL waits for the callback to allow a horizontal swipe; VERTICAL_PENDING
     * waits for a move in a direction that has room to drag.
     */
    public enum State {
        IGNORED,
        DETECTING,
        AWAITING_HORIZONTAL,
        HORIZONTAL,
        VERTICAL_PENDING,
        VERTICAL_DRAGGING
    }

    public State state = State.IGNORED;
    public View targetView;

    public float downX;
    public float downY;
    public float lastX;
    public float lastY;

    public long downTime;

    public int allowedDirections;
    public boolean swipeEnabled;

    /**
     * maxOffset is four fifths of the indicator width, offset is the clamped finger travel, and
     * baseTranslation is where the indicator starts.
     */
    public int maxOffset;
    public int baseTranslation;
    public int offset;

    public ObjectAnimator animator;

    /**
     * Reference point for vertical intent; while the finger moves the way that cannot drag, this
     * point follows it.
     */
    public float startX;
    public float startY;
    /**
     * Captured at the first vertical drag of a gesture; hasSnapshot keeps later drags in the same
     * gesture from overwriting it.
     */
    public boolean wasShowing;
    public float startProgress;
    public boolean hasSnapshot;

    public GestureTouchEvent(View indicatorView, Callback callback) {
        if (indicatorView == null || callback == null) {
            throw new IllegalArgumentException("indicator and callback must not be null");
        }
        this.indicatorView = indicatorView;
        this.callback = callback;

        ViewConfiguration vc = ViewConfiguration.get(indicatorView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        dragThreshold = ViewUtils.dpToPx(indicatorView.getContext(), 4.0F);

        // Made visible once here; resetView later restores alpha and translation but never changes
        // visibility.
        indicatorView.setVisibility(View.VISIBLE);
    }

    public final void reset() {
        state = State.IGNORED;
        targetView = null;
        swipeEnabled = false;
        hasSnapshot = false;
    }

    public final void onMove(View v, MotionEvent event) {

        // Moves from another view, or after a reset, are ignored until the next ACTION_DOWN.
        if (targetView != v || state == State.IGNORED) {
            return;
        }

        // State is VERTICAL_PENDING or VERTICAL_DRAGGING but content view is no longer swipeable, cancel gesture
        if ((state == State.VERTICAL_PENDING || state == State.VERTICAL_DRAGGING) && !callback.isSwipeable(v)) {
            cancelGesture();
            return;
        }

        float currentX = event.getRawX();
        float currentY = event.getRawY();

        switch (state) {
            case DETECTING:
                detectDirection(v, event, currentX, currentY);
                break;
            case AWAITING_HORIZONTAL:
                detectHorizontal(v, event, currentX, currentY);
                break;
            case HORIZONTAL:
                moveHorizontal(currentX);
                break;
            case VERTICAL_PENDING:
                if (isVerticalIntent(currentX, currentY)) {
                    beginVertical(currentY);
                    updateVertical(currentX, currentY);
                } else {
                    updateStartPoint(currentX, currentY);
                }
                break;
            case VERTICAL_DRAGGING:
                updateVertical(currentX, currentY);
                break;
        }
    }

    /**
     * At full progress only a downward move can drag; below it only an upward one. The move must
     * also pass touch slop and outrun the horizontal move. Example: start y 500, finger y 470, x
     * drift 5, slop 8, progress 0.3 gives deltaY -30, upward, 30 > 8 and 30 > 5, so true.
     */
    public final boolean isVerticalIntent(float currentX, float currentY) {
        float deltaX = currentX - startX;
        float deltaY = currentY - startY;
        boolean fullyOpen = callback.getProgress() >= 1f;
        boolean verticalCorrect = fullyOpen ? deltaY > 0 : deltaY < 0;
        return verticalCorrect && Math.abs(deltaY) > touchSlop && Math.abs(deltaY) > Math.abs(deltaX);
    }

    /** Moves the start point along while the finger keeps going in the direction that cannot be dragged. */
    public final void updateStartPoint(float currentX, float currentY) {
        if (callback.getProgress() >= 1f) {
            if (!(currentY < startY)) {
                return;
            }
        } else if (!(currentY > startY)) {
            return;
        }
        startX = currentX;
        startY = currentY;
    }

    public final void startGesture(View v, MotionEvent event) {
        // Cancels any running settle animation and puts the indicator back before the new gesture
        // begins.
        resetView();
        targetView = v;

        downX = event.getRawX();
        downY = event.getRawY();
        lastX = downX;
        lastY = downY;
        startX = downX;
        startY = downY;
        downTime = event.getEventTime();

        allowedDirections = callback.getSwipeDirections(v);
        swipeEnabled = callback.isSwipeable(v);
        hasSnapshot = false;

        // No horizontal direction and no vertical swipe, ignore
        if (allowedDirections == 0 && !swipeEnabled) {
            state = State.IGNORED;
        } else {
            state = State.DETECTING;
        }
    }

    public final void detectDirection(View v, MotionEvent event, float currentX, float currentY) {
        float deltaX = currentX - downX;
        float deltaY = currentY - downY;

        // Ties and horizontally dominant moves go to detectHorizontal, which has its own
        // dragThreshold wait.
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            detectHorizontal(v, event, currentX, currentY);
            return;
        }

        if (Math.abs(deltaX) <= touchSlop && Math.abs(deltaY) <= touchSlop) {
            return;
        }

        if (!swipeEnabled || !callback.isSwipeable(v)) {
            reset();
            return;
        }

        // Drags at once if there is room in the finger's direction: upward needs progress below 1,
        // downward needs it above 0. Otherwise the gesture waits in VERTICAL_PENDING from here.
        // Example: progress 1 with an upward move waits.
        if (deltaY < 0 ? callback.getProgress() < 1f : callback.getProgress() > 0f) {
            beginVertical(currentY);
            updateVertical(currentX, currentY);
        } else {
            state = State.VERTICAL_PENDING;
            startX = currentX;
            startY = currentY;
        }
    }

    public final void detectHorizontal(View v, MotionEvent event, float currentX, float currentY) {
        float deltaX = currentX - downX;
        float deltaY = currentY - downY;

        // If previously in AWAITING_HORIZONTAL state, do not check horizontal distance again (already exceeded threshold)
        // Otherwise, if horizontal movement is small in DETECTING state, wait further
        if (state == State.DETECTING && Math.abs(deltaX) <= dragThreshold && Math.abs(deltaY) <= dragThreshold) {
            return;
        }

        // A deltaX of exactly 0 counts as direction 2.
        int direction = deltaX > 0 ? 1 : 2;
        if ((allowedDirections & direction) != direction) {
            reset();
            return;
        }

        // While the callback refuses, the speed reference point and time move to this event, so
        // speed is later measured from here.
        if (!callback.canSwipeHorizontally(v)) {
            state = State.AWAITING_HORIZONTAL;
            lastX = currentX;
            lastY = currentY;
            downTime = event.getEventTime();
            return;
        }

        // Clamped to 1 ms so the speed divisions below never divide by zero.
        long duration = event.getEventTime() - downTime;
        if (duration < 1L) {
            duration = 1L;
        }
        // Speeds are in pixels per millisecond. Example: lastX 100 to currentX 130 over 20 ms
        // gives 1.5, above the 0.5 required.
        float speedX = (currentX - lastX) / duration;
        float speedY = (currentY - lastY) / duration;

        boolean horizontalDominant = Math.abs(speedX) > Math.abs(speedY) &&
                Math.abs(speedX) > 0.5f &&
                Math.abs(deltaX) > Math.abs(deltaY) + dragThreshold;

        if (horizontalDominant) {
            beginHorizontal(v, direction, deltaX);
        } else {
            reset();
        }
    }

    public final void beginHorizontal(View v, int direction, float deltaX) {
        // Width can be 0 before layout, so the measured width is also tried; if both are 0 the
        // swipe cannot be sized and is dropped.
        int touchSize = Math.max(indicatorView.getWidth(), indicatorView.getMeasuredWidth());
        if (touchSize <= 0) {
            reset();
            return;
        }

        state = State.HORIZONTAL;

        // Example: a 60 px indicator gives maxOffset 48.
        maxOffset = touchSize * 4 / 5;

        // Travel toward larger X starts the indicator 10 px left of its origin; travel toward
        // smaller X starts it past the target's width by the indicator width plus 10.
        baseTranslation = deltaX > 0 ? -10 : v.getWidth() + touchSize + 10;
        offset = 0;

        callback.onHorizontalDragStart(indicatorView, direction);

        indicatorView.setTranslationX(baseTranslation);
        moveHorizontal(downX + deltaX);
    }

    public final void moveHorizontal(float currentX) {
        // Finger travel is truncated to whole pixels, then damped to 80 percent. lastX advances
        // only when the result is nonzero, so small moves add up. Example: 7 px gives 56 / 10 = 5.
        int deltaX = ((int) (currentX - lastX)) * 8 / 10;
        if (deltaX != 0) {
            lastX = currentX;
        }

        int nextOffset = offset + deltaX;

        // Cap the offset
        if (nextOffset > maxOffset && deltaX > 0) {
            deltaX = maxOffset - offset;
            nextOffset = offset + deltaX;
        } else if (nextOffset < -maxOffset && deltaX < 0) {
            deltaX = -maxOffset - offset;
            nextOffset = offset + deltaX;
        }

        // Keep the offset unchanged when the move would cross zero
        if ((offset > 0 && nextOffset <= 0) || (offset < 0 && nextOffset >= 0)) {
            deltaX = 0;
        }

        offset += deltaX;

        indicatorView.setTranslationX(baseTranslation + offset);
    }

    public final void beginVertical(float currentY) {
        state = State.VERTICAL_DRAGGING;

        if (!hasSnapshot) {
            wasShowing = callback.isShowing();
            startProgress = callback.getProgress();
            hasSnapshot = true;
        }

        // Moves lastY back by the slop toward the finger, so the first update counts only travel
        // beyond the slop. Example: startY 500, currentY 470, slop 8 gives lastY 492 and deltaY
        // -22.
        lastY = startY + Math.copySign(touchSlop, currentY - startY);

        callback.onDragStart();
    }

    public final void updateVertical(float currentX, float currentY) {
        int containerSize = callback.getSwipeSize();
        float deltaY = currentY - lastY;

        if (containerSize > 0) {
            // Upward movement raises progress by its share of the container size. Example: size
            // 1000 and deltaY -22 add 0.022.
            callback.setProgress(callback.getProgress() - deltaY / containerSize);

            // Reached either end of the range
            if (deltaY != 0 && (deltaY < 0 ? callback.getProgress() >= 1f : callback.getProgress() <= 0f)) {
                // setShowing receives true at the 0 end and false at the 1 end.
                boolean atStart = callback.getProgress() <= 0f;

                callback.setShowing(atStart);

                // At 0, or at 1 when canDragVertically allows, the gesture parks in
                // VERTICAL_PENDING so a reversal can drag again; otherwise it ends without any
                // settle.
                if (atStart || callback.canDragVertically()) {
                    state = State.VERTICAL_PENDING;
                    startX = currentX;
                    startY = currentY;
                } else {
                    reset();
                    return;
                }
            }
        }

        // Updated even when containerSize is 0, so the next move measures only new travel.
        lastY = currentY;
    }

    public final void finishGesture() {
        if (state == State.HORIZONTAL) {
            animateSettle();
        } else if (state == State.VERTICAL_DRAGGING) {
            // Determine opening based on the progress at drag start and now
            boolean opening = startProgress >= 1f || (startProgress > 0f && callback.getProgress() < 0.5f);
            // Example: startProgress 1 always opens; startProgress 0.6 with progress now 0.3
            // opens; startProgress 0 never opens.
            callback.settle(opening);
        }
        // Runs after either settle path, so the state machine clears whether or not anything
        // settled.
        reset();
    }

    public final void animateSettle() {
        float duration;
        ObjectAnimator anim;

        // Below the cap the indicator slides back in a time proportional to its travel; at the cap
        // it fades out over 300 ms and the callback gets the direction. Example: offset -24 of 48
        // gives 150 ms.
        if (Math.abs(offset) < maxOffset) {
            float ratio = (maxOffset == 0) ? 0f : (float) Math.abs(offset) / maxOffset;
            duration = 300.0f * ratio;

            anim = ObjectAnimator.ofFloat(indicatorView, View.TRANSLATION_X,
                    offset + baseTranslation, baseTranslation);
        } else {
            duration = 300.0f;
            anim = ObjectAnimator.ofFloat(indicatorView, View.ALPHA, 1f, 0f);

            callback.settleHorizontal(offset > 0 ? 1 : 2);
        }

        // Kept so resetView can cancel it when the next gesture starts or a gesture is cancelled.
        this.animator = anim;
        anim.setDuration((long) duration);
        anim.start();
    }

    public void onTouchEvent(View targetView, MotionEvent event) {
        if (targetView == null || event == null) {
            return;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startGesture(targetView, event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(targetView, event);
                break;
            // A second finger cancels the whole gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
                cancelGesture();
                break;
            case MotionEvent.ACTION_CANCEL:
                // If in VERTICAL_DRAGGING or VERTICAL_PENDING state, finish as a vertical gesture;
                // otherwise cancel directly
                if (state == State.VERTICAL_DRAGGING || state == State.VERTICAL_PENDING) {
                    finishGesture();
                } else {
                    cancelGesture();
                }
                break;
            case MotionEvent.ACTION_UP:
                finishGesture();
                break;
        }
    }

    /**
     * Unlike finishGesture, this settles back to the shown state saved at the first vertical drag,
     * and does so only if a vertical drag began.
     */
    public void cancelGesture() {
        if (hasSnapshot) {
            // If snapshot exists, restore previous show state
            callback.settle(wasShowing);
        }

        resetView();
        reset();
    }

    public final void resetView() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Returns only the offset and the indicator's look to rest; reset clears the state
        // machine.
        offset = 0;
        indicatorView.setAlpha(1);
        indicatorView.setTranslationX(0);
    }
}
