/*
 * Drives drag-to-select in a RecyclerView. A vertical drag that begins inside a side edge strip
 * toggles the first item, and then each item the finger passes is set or cleared in the FlagStore.
 * onInterceptTouchEvent decides when selection starts and, while it is active, claims the gesture
 * so that onTouchEvent receives the moves. onTouchEvent extends the selection and starts or stops
 * a self-reposting runnable that scrolls the list while the finger sits in a top or bottom band.
 * startDragSelect and endDrag reset the shared tracking fields, and SelectionListener hears when
 * selection or auto-scroll switches on or off.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;
import com.valmeno.support.utils.ViewUtils;

public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {
    public SelectionListener listener;
    /**
     * Height in pixels of the top and bottom auto-scroll bands, 56dp by default; a value of -1 or
     * below turns auto-scroll off, because every band check requires edgeSize > -1.
     */
    public int edgeSize;
    /**
     * Extra insets that push the top band down and the bottom band up when the zones are computed.
     */
    public int topPadding;
    public int bottomPadding;
    /**
     * Width of the strip where a drag may start by touch: a positive value measures from the left
     * edge, a negative one from the right, and 0 disables starting by touch.
     */
    public int edgeWidth;
    /**
     * Mode 0 selects the span from startIndex to the current item and restores items the span
     * leaves behind; mode 1 only fills the items between successive positions and never restores
     * them.
     */
    public int dragMode;
    /**
     * Adapter position handled last; -1 until a drag has a start item.
     */
    public int lastIndex;
    public int startIndex;
    public boolean selectionActive;
    /**
     * Smallest and largest positions reached in the current drag, -1 until the first move; mode 0
     * uses them to restore items outside the current span.
     */
    public int rangeMin;
    public int rangeMax;
    /**
     * Y limits past which auto-scroll runs; recomputed on every event intercepted during a
     * selection.
     */
    public int topZone;
    public int bottomZone;
    public boolean scrollUp;
    public boolean scrollDown;
    public int scrollSpeed;
    /**
     * Y of the last down event when it landed in the edge strip, otherwise -1; a non-negative
     * value arms the start check on later moves.
     */
    public float downY;
    public boolean autoScrolling;
    public RecyclerView recyclerView;
    public final FlagStore selectionStore;
    public final Handler handler;
    public final Runnable autoScrollRunnable;
    /**
     * State of each item from before the current drag first covered it, keyed by position; cleared
     * whenever selection mode changes.
     */
    public final Map selectedStates;

    public DragSelectTouchListener(Context context, FlagStore store) {
        this.handler = new Handler(Looper.getMainLooper());
        // Scrolls by scrollSpeed every 25 ms and reposts itself while a direction flag is set;
        // clearing both flags lets the chain lapse after its current run.
        this.autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (DragSelectTouchListener.isScrollUp(DragSelectTouchListener.this)) {
                    RecyclerView rv = DragSelectTouchListener.getRecyclerView(DragSelectTouchListener.this);
                    rv.scrollBy(0, -DragSelectTouchListener.getScrollSpeed(DragSelectTouchListener.this));
                    DragSelectTouchListener.getHandler(DragSelectTouchListener.this).postDelayed(this, 25);
                } else if (DragSelectTouchListener.isScrollDown(DragSelectTouchListener.this)) {
                    RecyclerView rv = DragSelectTouchListener.getRecyclerView(DragSelectTouchListener.this);
                    rv.scrollBy(0, DragSelectTouchListener.getScrollSpeed(DragSelectTouchListener.this));
                    DragSelectTouchListener.getHandler(DragSelectTouchListener.this).postDelayed(this, 25);
                }
            }
        };
        this.edgeWidth = 0;
        this.dragMode = 0;
        this.lastIndex = -1;
        this.startIndex = 0;
        this.selectionActive = false;
        this.rangeMin = 0;
        this.rangeMax = 0;
        this.topZone = 0;
        this.bottomZone = 0;
        this.scrollUp = false;
        this.scrollDown = false;
        this.scrollSpeed = 0;
        this.autoScrolling = false;
        this.selectedStates = new HashMap();
        this.edgeSize = ViewUtils.dpToPx(context, 56.0f);
        this.topPadding = 0;
        this.bottomPadding = 0;
        this.selectionStore = store;
    }

    public static boolean isScrollUp(DragSelectTouchListener listener) {
        return listener.scrollUp;
    }
    public static int getScrollSpeed(DragSelectTouchListener listener) {
        return listener.scrollSpeed;
    }
    public static RecyclerView getRecyclerView(DragSelectTouchListener listener) {
        return listener.recyclerView;
    }
    public static Handler getHandler(DragSelectTouchListener listener) {
        return listener.handler;
    }
    public static boolean isScrollDown(DragSelectTouchListener listener) {
        return listener.scrollDown;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Action codes are MotionEvent constants: 1 is ACTION_UP, 2 is ACTION_MOVE and 3 is
        // ACTION_CANCEL; any other action is ignored here.
        int action = e.getAction();
        float y = e.getY();
        int position = findItemPosition(rv, e.getX(), y);
        if (action != 1 && action != 3) {
            if (action == 2) {
                if (this.edgeSize > -1) {
                    // Entering a band starts the runnable only on the change of direction, and
                    // pending posts are removed first so that only one chain runs.
                    if (y <= (float)this.topZone) {
                        this.scrollDown = false;
                        if (!this.scrollUp) {
                            this.scrollUp = true;
                            this.handler.removeCallbacks(this.autoScrollRunnable);
                            this.handler.postDelayed(this.autoScrollRunnable, 25);
                            this.setAutoScrolling(true);
                        }
                        // Speed is half the distance past the band edge, capped at edgeSize: with
                        // topZone 150 and y 100, the list scrolls 25 px per tick.
                        this.scrollSpeed = (int) Math.min(this.edgeSize, this.topZone - y) / 2;
                    } else if (y >= (float)this.bottomZone) {
                        this.scrollUp = false;
                        if (!this.scrollDown) {
                            this.scrollDown = true;
                            this.handler.removeCallbacks(this.autoScrollRunnable);
                            this.handler.postDelayed(this.autoScrollRunnable, 25);
                            this.setAutoScrolling(true);
                        }
                        this.scrollSpeed = (int) Math.min(this.edgeSize, y - (float)this.bottomZone) / 2;
                    } else if (this.scrollUp || this.scrollDown) {
                        this.handler.removeCallbacks(this.autoScrollRunnable);
                        this.setAutoScrolling(false);
                        this.scrollUp = false;
                        this.scrollDown = false;
                    }
                }
                // Work happens only when the finger reaches an item other than the one handled
                // last.
                if (position != -1 && this.lastIndex != position) {
                    // Items are changed only when the drag did not begin in the edge strip (downY
                    // not positive) or the finger is still inside that strip.
                    if (!(this.downY > 0.0f) || this.isInEdgeZone(rv, e.getX())) {
                        if (this.dragMode == 1) {
                            int last = this.lastIndex;
                            // Fills from the last item (exclusive) to the new one (inclusive):
                            // from 5 to 8 this fills 6..8, and from 5 to 3 it fills 3..4, each
                            // with the start item's current state.
                            int start = (position > last) ? last + 1 : position;
                            int end = (position > last) ? position : last - 1;
                            boolean startFlag = this.selectionStore.isFlagSet(this.startIndex);
                            while (start <= end) {
                                this.applySelection(start, startFlag);
                                start++;
                            }
                            this.lastIndex = position;
                            return;
                        } else if (this.dragMode == 0) {
                            this.lastIndex = position;
                            // Widens rangeMin and rangeMax to cover every visited position; both
                            // start at -1 and take the first position reached.
                            int min = this.rangeMin;
                            if (min == -1) min = position;
                            this.rangeMin = min;
                            int max = this.rangeMax;
                            if (max == -1) max = position;
                            this.rangeMax = max;
                            if(position > max) this.rangeMax = position;
                            if(position < min) this.rangeMin = position;
                            boolean startFlag = this.selectionStore.isFlagSet(this.startIndex);
                            // Starting at 5 and moving to 8 gives the range 8..8 and sets 5..8;
                            // moving on to 3 widens the range to 3..8, sets 3..5 and restores 6..8
                            // from selectedStates.
                            this.updateRange(startFlag, this.startIndex, this.lastIndex, this.rangeMin, this.rangeMax);
                            // Back on the start item, the range collapses to it, so later restores
                            // cover only positions visited from here on.
                            if(this.startIndex == this.lastIndex) {
                                this.rangeMin = this.lastIndex;
                                this.rangeMax = this.lastIndex;
                            }
                        }
                    }
                }
            }
        } else {
            this.endDrag();
        }
    }

    public final int findItemPosition(RecyclerView rv, float x, float y) {
        // Returns the value that rv.i0 gives for the child view under the point, or -1 when no
        // child is there.
        View child = rv.findChildViewUnder(x, y);
        if (child != null) {
            return rv.getChildAdapterPosition(child);
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // A missing or empty adapter never intercepts, so no selection can start.
        if (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
            return false;
        }
        // Starting by touch is possible only when an edge strip is set and no selection is already
        // running.
        if (this.edgeWidth != 0 && !this.selectionActive) {
            int action = e.getAction();
            // 0 is ACTION_DOWN; each new gesture re-arms or disarms the start check.
            if (action == 0) {
                if (this.isInEdgeZone(rv, e.getX())) {
                    this.downY = e.getY();
                } else {
                    this.downY = -1.0f;
                }
            } else if (this.downY >= 0.0f && e.getAction() == 2) {
                float dy = e.getY();
                // Start a drag selection once the finger moved past the touch slop inside the edge zone
                if (Math.abs(dy - this.downY) > (float) ViewConfiguration.get(rv.getContext()).getScaledTouchSlop()) {
                    int position = this.findItemPosition(rv, e.getX(), e.getY());
                    // A failed start clears downY, so this gesture does not retry until the next
                    // down event.
                    if (position == -1 || !this.startDragSelect(true, position)) {
                        this.downY = -1.0f;
                    }
                }
            }
        }
        // Returning true while selection is active routes the rest of the gesture to onTouchEvent.
        if (!this.selectionActive) {
            return false;
        }
        // Stored here because the auto-scroll runnable reads this field.
        this.recyclerView = rv;
        if (this.edgeSize > -1) {
            // Example: a height of 1000 with edgeSize 150 and no padding gives topZone 150 and
            // bottomZone 850.
            this.topZone = this.topPadding + this.edgeSize;
            this.bottomZone = rv.getMeasuredHeight() - this.edgeSize - this.bottomPadding;
        }
        if (e.getAction() == 1) {
            this.endDrag();
        }
        return true;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }

    public final boolean isInEdgeZone(View view, float x) {
        int width = this.edgeWidth;
        if (width == 0) {
            return false;
        }
        // Positive width: zone on the left edge; negative width: zone on the right edge
        return (width > 0 && x < (float)width)
                || (width < 0 && x > (float)(view.getMeasuredWidth() + width));
    }

    public final void setSelectionMode(boolean active) {
        // Only a real change clears the snapshot map and notifies the listener, so repeated calls
        // with the same value do nothing.
        if (this.selectionActive != active) {
            this.selectedStates.clear();
            this.selectionActive = active;
            SelectionListener l = this.listener;
            if (l != null) {
                l.onSelectionModeChanged(active);
            }
        }
    }

    public final void setAutoScrolling(boolean enabled) {
        if (this.autoScrolling != enabled) {
            this.autoScrolling = enabled;
            SelectionListener l = this.listener;
            if (l != null) {
                l.onAutoScrollChanged(enabled);
            }
        }
    }

    /**
     * Leaves selection mode and stops auto-scroll; both touch callbacks call it on ACTION_UP.
     */
    public final void endDrag() {
        this.setSelectionMode(false);
        this.scrollUp = false;
        this.scrollDown = false;
        this.handler.removeCallbacks(this.autoScrollRunnable);
        this.setAutoScrolling(false);
    }

    /**
     * Returns true only when a selection begins. With start false it just resets tracking and
     * clears startIndex; with start true it fails while a selection is active or when the store's
     * getFlag rejects the item.
     */
    public boolean startDragSelect(boolean start, int position) {
        if (start && this.selectionActive) {
            return false;
        }
        this.lastIndex = -1;
        this.rangeMin = -1;
        this.rangeMax = -1;
        this.handler.removeCallbacks(this.autoScrollRunnable);
        this.setAutoScrolling(false);
        this.scrollUp = false;
        this.scrollDown = false;
        if (!start) {
            this.startIndex = -1;
            return false;
        }
        if (!this.selectionStore.getFlag(position)) {
            this.setSelectionMode(false);
            this.startIndex = -1;
            return false;
        }
        // The first item is toggled, and this new state is what the drag then spreads to the other
        // items.
        boolean selected = !this.selectionStore.isFlagSet(position);
        this.selectionStore.setFlag(position, selected);
        this.setSelectionMode(true);
        this.startIndex = position;
        this.lastIndex = position;
        return true;
    }

    public void setListener(SelectionListener l) {
        this.listener = l;
    }

    public void setEdgeWidth(int px) {
        this.edgeWidth = px;
    }

    public final void applySelection(int position, boolean selected) {
        // The store receives true only when selected is true and getFlag also reports true for the
        // item; otherwise the item is cleared.
        this.selectionStore.setFlag(position, selected && this.selectionStore.getFlag(position));
    }

    // Applies the selection between start and end; items outside it get back their state from before the drag.
    public final void updateRange(boolean select, int start, int end, int rangeStart, int rangeEnd) {
        // On the start item, every other position in the range is restored from its snapshot; a
        // position missing from selectedStates is restored as false.
        if (start == end) {
            while (rangeStart <= rangeEnd) {
                if (rangeStart != start) {
                    this.applySelection(rangeStart, Boolean.TRUE.equals(this.selectedStates.get(rangeStart)));
                }
                ++rangeStart;
            }
        } else {
            int min = Math.min(start, end);
            int max = Math.max(start, end);
            for (int pos = min; pos <= max; ++pos) {
                // Snapshot an item only the first time it enters the span, so later passes keep
                // its state from before the drag.
                if (!this.selectedStates.containsKey(pos)) {
                    this.selectedStates.put(pos, this.selectionStore.isFlagSet(pos));
                }
                this.applySelection(pos, select);
            }
            // Positions reached earlier but now outside the span, on either side, return to their
            // snapshot state.
            if (rangeStart > -1) {
                for (int pos = rangeStart; pos < min; ++pos) {
                    this.applySelection(pos, Boolean.TRUE.equals(this.selectedStates.get(pos)));
                }
            }
            if (rangeEnd > -1) {
                for (int pos = max + 1; pos <= rangeEnd; ++pos) {
                    this.applySelection(pos, Boolean.TRUE.equals(this.selectedStates.get(pos)));
                }
            }
        }
    }

    public interface SelectionListener {
        void onSelectionModeChanged(boolean active);
        void onAutoScrollChanged(boolean active);
    }
}
