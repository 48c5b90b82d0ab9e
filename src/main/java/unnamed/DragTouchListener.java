/*
 * Turns touches on one view into one of three gestures, reported through DragListener. Holding
 * still for 300 ms starts a drag, moving past the touch slop locks a swipe to one axis, and a
 * short still press counts as a click. Down, move and up events share the fields below; down
 * records the start point and the long-press timer, move applies translation, and on up or cancel
 * animateBack eases the view home before handleActionUp reports the result.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.lang.ref.WeakReference;
import com.valmeno.support.utils.ViewUtils;

public class DragTouchListener implements View.OnTouchListener {

  /**
   * Fires 300 ms after down. It starts a drag only if no swipe axis has been locked and dragging
   * is enabled, then dims the view to half alpha.
   */
  public final Runnable longPressRunnable =
      new Runnable() {
        @Override
        public void run() {
          if (direction == 0 && dragEnabled) {
            dragging = true;
            View view = (View) dragViewRef.get();
            if (view != null) {
              view.performHapticFeedback(0);
              view.setAlpha(0.5f);
            }
          }
        }
      };
  public final int touchSlop;
  public WeakReference dragViewRef;
  public long downTime;
  public int downRawX;
  public int downRawY;
  public int swipeThreshold;
  public DragListener listener;
  public boolean dragging = false;
  public boolean dragEnabled = true;
  /**
   * Bit mask of allowed movement: 1 lets x go negative, 2 positive, 4 lets y go negative, 8
   * positive. 3 locks the horizontal axis and 12 the vertical one.
   */
  public int direction = 0;
  public int settledDirection = 0;
  public float originalAlpha;
  private long upTime;
  private ValueAnimator releaseAnimator;

  public DragTouchListener(View view) {
    if (view == null) {
      NullChecks.throwNullPointer("The drag view can not be null");
      throw null;
    }

    view.setOnTouchListener(this);
    // A movement has to exceed 6 dp before a swipe axis locks, and 30 dp before a swipe counts as
    // settled.
    touchSlop = ViewUtils.dpToPx(view.getContext(), 6.0f);
    swipeThreshold = ViewUtils.dpToPx(view.getContext(), 30.0f);
  }

  public final void handleActionDown(View view, MotionEvent event) {
    dragViewRef = new WeakReference(view);
    if (releaseAnimator != null && releaseAnimator.isStarted()) {
      releaseAnimator.end();
    }
    dragging = false;
    view.postDelayed(longPressRunnable, 300L);
    originalAlpha = view.getAlpha();
    downRawX = (int) event.getRawX();
    downRawY = (int) event.getRawY();
    downTime = SystemClock.elapsedRealtime();
  }

  public final void handleActionMove(View view, MotionEvent event) {
    int deltaX = (int) (event.getRawX() - downRawX);
    int deltaY = (int) (event.getRawY() - downRawY);
    // The start point moves to the latest event, so later deltas are measured from the previous
    // move rather than from the down point.
    downRawX = (int) event.getRawX();
    downRawY = (int) event.getRawY();

    if (dragging) {
      view.setTranslationX(view.getTranslationX() + deltaX);
      view.setTranslationY(view.getTranslationY() + deltaY);
    } else {
      if (direction == 0
          && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
        // The axis is fixed once by whichever delta is larger at the first slop-exceeding move.
        // Locking an axis cancels the pending long press.
        direction = Math.abs(deltaX) > Math.abs(deltaY) ? 3 : 12;
        view.removeCallbacks(longPressRunnable);
      }

      if (direction != 0) {
        int newX = 0;
        int newY = 0;
        int currentDirection = 0;

        if ((direction & 3) != 0) {
          // The view follows the finger at three quarters speed; a 20 px move shifts it 15 px. A
          // clear direction bit clamps that side at 0.
          int delta = (int) (deltaX * 0.75f);

          if ((direction & 1) == 0) {
            newX = Math.max(0, (int) (view.getTranslationX() + delta));
          } else if ((direction & 2) == 0) {
            newX = Math.min(0, (int) (view.getTranslationX() + delta));
          } else {
            newX = (int) (view.getTranslationX() + delta);
          }
        } else {
          int delta = (int) (deltaY * 0.75f);

          if ((direction & 4) == 0) {
            newY = Math.max(0, (int) (view.getTranslationY() + delta));
          } else if ((direction & 8) == 0) {
            newY = Math.min(0, (int) (view.getTranslationY() + delta));
          } else {
            newY = (int) (view.getTranslationY() + delta);
          }
        }

        view.setTranslationX(newX);
        view.setTranslationY(newY);

        // With a 30 dp threshold of 60 px, a translation of -70 reports 1, +70 reports 2, and
        // anything within ±60 reports 0. The listener hears this on every move once an axis is
        // locked.
        if (Math.abs(newX) > swipeThreshold) {
          currentDirection = newX <= 0 ? 1 : 2;
          settledDirection = currentDirection;
        } else if (Math.abs(newY) > swipeThreshold) {
          currentDirection = newY <= 0 ? 4 : 8;
          settledDirection = currentDirection;
        } else {
          currentDirection = 0;
          settledDirection = 0;
        }

        if (listener != null) {
          listener.onSwipeDirectionChanged(currentDirection);
        }
      }
    }
  }

  public final void handleActionUp(View view, MotionEvent event) {
    if (listener == null) {
      settledDirection = 0;
      direction = 0;
    } else if (dragging) {
      view.setTranslationX(0.0f);
      view.setTranslationY(0.0f);
      listener.onDragStart();
    } else if (settledDirection != 0) {
      listener.onSwipeSettled(settledDirection);
      settledDirection = 0;
      listener.onSwipeDirectionChanged(0);
    } else if (direction == 0
        && upTime - downTime < 300L) {
      listener.onDragClick();
    }

    direction = 0;
  }

  public final void animateBack(View view, MotionEvent event) {
    upTime = SystemClock.elapsedRealtime();
    int startX = (int) view.getTranslationX();
    int startY = (int) view.getTranslationY();
    int targetX;
    int targetY;

    if (dragging) {
      view.setAlpha(originalAlpha);
      // Calculate animation target (position or offset)
      int[] dragPosition =
          listener == null
              ? new int[] {downRawX, downRawY}
              : listener.getDragPosition(view, downRawX, downRawY);
      // The target is an offset from the current translation, taken from the listener's position
      // minus the view's layout origin.
      targetX = dragPosition[0] - view.getLeft() - startX;
      targetY = dragPosition[1] - view.getTop() - startY;
    } else {
      targetX = -startX;
      targetY = -startY;
      view.removeCallbacks(longPressRunnable);
    }

    int distance = Math.max(Math.abs(targetY), Math.abs(targetX));
    // The duration grows from 100 to 250 ms with distance. With a 12 px slop the scale is 360 px,
    // so 180 px gives 175 ms and 360 px or more gives 250 ms.
    long duration = (long) (100.0f + Math.min(1.0f, distance / (touchSlop * 30.0f)) * 150.0f);
    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    releaseAnimator = animator;

    animator.addUpdateListener(
        animation -> {
          float progress = (Float) animation.getAnimatedValue();
          view.setTranslationX((int) (targetX * progress + startX));
          view.setTranslationY((int) (targetY * progress + startY));
        });

    animator.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // The gesture outcome is reported only after the return animation ends.
            handleActionUp(view, event);
          }
        });

    animator.setInterpolator(new AccelerateInterpolator());
    animator.setDuration(duration);
    animator.start();
  }

  public DragTouchListener setListener(DragListener dragListener) {
    listener = dragListener;
    return this;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Action codes 0, 1, 2 and 3 are down, up, move and cancel. Every event returns true, so the
    // view consumes the whole gesture, and up and cancel are handled alike.
    switch (event.getAction()) {
      case 0:
        handleActionDown(view, event);
        return true;
      case 1:
      case 3:
        view.performClick();
        animateBack(view, event);
        return true;
      case 2:
        handleActionMove(view, event);
        return true;
      default:
        return true;
    }
  }

  public interface DragListener {
    void onDragStart();

    void onSwipeSettled(int i);

    void onSwipeDirectionChanged(int i);

    void onDragClick();

    /**
     * Receives the last raw x and y and returns a two-element array whose x and y are where the
     * dragged view should animate to.
     */
    int[] getDragPosition(View view, int i, int i2);
  }
}
