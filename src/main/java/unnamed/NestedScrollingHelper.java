/*
 * Sends nested scroll and fling events from one view to the ancestor that accepted its nested
 * scroll, keeping a separate accepted parent for type 0 (touchParent) and type 1 (nonTouchParent).
 * startNestedScrollInternal finds and records that parent, the dispatch methods forward through
 * NestedParentDispatcher only while scrolling is enabled and a parent is recorded, and
 * stopNestedScrollForType notifies and clears it. Callers therefore go start, then pre-scroll,
 * scroll or fling, then stop; without a start every dispatch returns false.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingHelper {
    public ViewParent touchParent;
    public ViewParent nonTouchParent;
    public boolean nestedScrollingEnabled;
    /**
     * Scratch array used when a caller passes no consumed array; it is allocated once and
     * overwritten by each dispatch, so its contents are valid only until the next one.
     */
    public int[] tempNestedScrollConsumed;
    public final View view;

    public NestedScrollingHelper(View view) {
        this.view = view;
    }

    /**
     * Both fling methods use only the type 0 parent.
     */
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (!isNestedScrollingEnabled()) {
            return false;
        }

        ViewParent parent = getParentForType(0);
        if (parent != null) {
            return NestedParentDispatcher.onNestedFling(parent, this.view, velocityX, velocityY, consumed);
        }
        return false;
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (!isNestedScrollingEnabled()) {
            return false;
        }

        ViewParent parent = getParentForType(0);
        if (parent != null) {
            return NestedParentDispatcher.onNestedPreFling(parent, this.view, velocityX, velocityY);
        }
        return false;
    }

    /**
     * The public overload always dispatches as type 0.
     */
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return dispatchNestedPreScrollInternal(dx, dy, consumed, offsetInWindow, 0);
    }

    public boolean dispatchNestedPreScrollInternal(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        if (!isNestedScrollingEnabled()) {
            return false;
        }

        ViewParent parent = getParentForType(type);
        if (parent == null) {
            return false;
        }

        // Zero movement in both axes is not dispatched; any supplied offset is reset to 0,0 and
        // false is returned.
        if (dx == 0 && dy == 0) {
            if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
            return false;
        }

        int startX = 0;
        int startY = 0;

        if (offsetInWindow != null) {
            // The window position is read before and after the parent acts, and offsetInWindow
            // ends up holding the difference: a view at y 100 that the parent moves to y 70
            // reports -30.
            this.view.getLocationInWindow(offsetInWindow);
            startX = offsetInWindow[0];
            startY = offsetInWindow[1];
        }

        int[] consumedArray = consumed;
        if (consumedArray == null) {
            consumedArray = getTempNestedScrollConsumed();
        }
        // The consumed array is zeroed even when the caller supplied it, so the return value
        // reflects only this parent's consumption.
        consumedArray[0] = 0;
        consumedArray[1] = 0;

        NestedParentDispatcher.onNestedPreScroll(parent, this.view, dx, dy, consumedArray, type);

        if (offsetInWindow != null) {
            this.view.getLocationInWindow(offsetInWindow);
            offsetInWindow[0] = offsetInWindow[0] - startX;
            offsetInWindow[1] = offsetInWindow[1] - startY;
        }

        return consumedArray[0] != 0 || consumedArray[1] != 0;
    }

    public void dispatchNestedScrollWithType(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumedOut) {
        dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumedOut);
    }

    /**
     * Dispatches as type 0 with no consumed output.
     */
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0, null);
    }

    public final boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumedOut) {
        if (!isNestedScrollingEnabled()) {
            return false;
        }

        ViewParent parent = getParentForType(type);
        if (parent == null) {
            return false;
        }

        // Any nonzero distance is dispatched, and true is returned whenever a dispatch happened,
        // whatever the parent did with it.
        if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
            int startX = 0;
            int startY = 0;
            if (offsetInWindow != null) {
                this.view.getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            }

            int[] consumedArray = consumedOut;
            // Unlike pre-scroll, a caller's consumedOut is passed on without zeroing; only the
            // scratch array is cleared.
            if (consumedArray == null) {
                consumedArray = getTempNestedScrollConsumed();
                consumedArray[0] = 0;
                consumedArray[1] = 0;
            }

            NestedParentDispatcher.onNestedScroll(parent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumedArray);

            if (offsetInWindow != null) {
                this.view.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] = offsetInWindow[0] - startX;
                offsetInWindow[1] = offsetInWindow[1] - startY;
            }

            return true;
        } else {
            if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
            return false;
        }
    }

    public final ViewParent getParentForType(int type) {
        // Types other than 0 and 1 have no slot, so every dispatch and stop for them sees no
        // parent.
        if (type == 0) {
            return this.touchParent;
        } else if (type != 1) {
            return null;
        } else {
            return this.nonTouchParent;
        }
    }

    public final int[] getTempNestedScrollConsumed() {
        if (this.tempNestedScrollConsumed == null) {
            this.tempNestedScrollConsumed = new int[2];
        }
        return this.tempNestedScrollConsumed;
    }

    public boolean hasNestedScrollingParent() {
        return hasNestedScrollingParentForType(0);
    }

    public boolean hasNestedScrollingParentForType(int type) {
        return getParentForType(type) != null;
    }

    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollingEnabled;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        // When currently enabled, ViewAnimator.stopNestedScroll is called on the view before the
        // new value is stored, even if that value is true again.
        if (this.nestedScrollingEnabled) {
            ViewAnimator.stopNestedScroll(this.view);
        }
        this.nestedScrollingEnabled = enabled;
    }

    public final void setParentForType(int type, ViewParent parent) {
        // Types other than 0 and 1 are ignored.
        if (type == 0) {
            this.touchParent = parent;
        } else {
            if (type != 1) {
                return;
            }
            this.nonTouchParent = parent;
        }
    }

    public boolean startNestedScroll(int axes) {
        return startNestedScrollInternal(axes, 0);
    }

    public boolean startNestedScrollInternal(int axes, int type) {
        // A parent already recorded for the type returns true at once, without checking enabled or
        // notifying it again.
        if (hasNestedScrollingParentForType(type)) {
            return true;
        }

        if (!isNestedScrollingEnabled()) {
            return false;
        }

        // Walk up the hierarchy until a parent accepts the nested scroll.
        ViewParent parent = this.view.getParent();
        // child is the direct child of the parent being asked, while the target stays this.view; a
        // parent that is not a View leaves child unchanged.
        View child = this.view;
        while (parent != null) {
            if (NestedParentDispatcher.onStartNestedScroll(parent, child, this.view, axes, type)) {
                // The parent is recorded before onNestedScrollAccepted is called.
                setParentForType(type, parent);
                NestedParentDispatcher.onNestedScrollAccepted(parent, child, this.view, axes, type);
                return true;
            }
            if (parent instanceof View) {
                child = (View) parent;
            }
            parent = parent.getParent();
        }
        return false;
    }

    public void stopNestedScroll() {
        stopNestedScrollForType(0);
    }

    public void stopNestedScrollForType(int type) {
        // With no recorded parent this does nothing; otherwise the parent is notified and cleared,
        // so the next start searches the hierarchy again.
        ViewParent parent = getParentForType(type);
        if (parent != null) {
            NestedParentDispatcher.onStopNestedScroll(parent, this.view, type);
            setParentForType(type, null);
        }
    }
}
