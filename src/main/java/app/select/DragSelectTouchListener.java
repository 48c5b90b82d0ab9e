/*
 * Adds drag-to-select to a RecyclerView. A drag starting in a side edge strip, or a call to
 * beginSelection, toggles the anchor item and then spreads its new state over the items the finger
 * sweeps. onInterceptTouchEvent detects the edge drag and, once selecting, claims the gesture so
 * that later events reach onTouchEvent. onTouchEvent extends the selection and drives auto-scroll
 * near the top and bottom. Item state goes only through SelectionHost, and states overwritten
 * during a drag are cached so they can be restored when the finger moves back.
 */
package app.select;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    private final SelectionHost selectionHost;

    private DragSelectListener listener;

    /**
     * Height in px of the top and bottom strips that trigger auto-scroll, converted from 56dp at
     * construction.
     */
    private int scrollZone;
    private int paddingTop;
    private int paddingBottom;
    /**
     * Y limits set in onInterceptTouchEvent: a move at or above topBound scrolls up, and a move at
     * or below bottomBound scrolls down.
     */
    private int topBound;
    private int bottomBound;
    private boolean scrollingUp;
    private boolean scrollingDown;
    private boolean autoScrolling;
    /**
     * Pixels scrolled per 25 ms tick: half the finger's depth into the zone, capped at half the
     * zone.
     */
    private int scrollSpeed;

    /**
     * Adapter position last handled in this drag, or -1 before any; moves onto the same position
     * are ignored.
     */
    private int lastIndex;
    /**
     * Position where the drag began. Its state after the toggle in beginSelection is the state
     * applied to the swept items.
     */
    private int anchorIndex;
    private boolean selecting;

    /**
     * Lowest and highest positions reached in this drag, -1 until the first move. updateRange
     * restores cached states inside these limits that fall outside the current anchor span.
     */
    private int rangeMin;
    private int rangeMax;

    /**
     * Width in px of the strip that starts an edge drag: positive measures from the left, negative
     * from the right, and zero disables edge drags.
     */
    private int sideEdge;
    /**
     * In mode 0 the whole anchor-to-finger span is selected and items left behind are restored. In
     * mode 1 the anchor state is applied to each newly crossed item with no undoing.
     */
    private int selectMode;
    /**
     * Y of an ACTION_DOWN inside the side edge, or -1 when the gesture did not start there.
     */
    private float dragStartY;

    private RecyclerView recyclerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while a direction flag is set; once both are cleared, the next run does
     * nothing and the loop ends.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollingUp) {
                recyclerView.scrollBy(0, -scrollSpeed);
                handler.postDelayed(this, 25);
            } else if (scrollingDown) {
                recyclerView.scrollBy(0, scrollSpeed);
                handler.postDelayed(this, 25);
            }
        }
    };
    /**
     * Maps each position to its state before this drag first overwrote it. Autoboxing goes through
     * Boolean.valueOf, so the == Boolean.TRUE checks hold; the map is cleared whenever selecting
     * flips.
     */
    private final Map selectionCache = new HashMap<>();

    public DragSelectTouchListener(Context context, SelectionHost selectionHost) {
        this.scrollZone = ViewUtils.dpToPx(context, 56.0F);
        this.topBound = 0;
        this.bottomBound = 0;
        this.scrollingUp = false;
        this.scrollingDown = false;
        this.scrollSpeed = 0;
        this.autoScrolling = false;
        this.paddingTop = 0;
        this.paddingBottom = 0;
        this.rangeMin = 0;
        this.rangeMax = 0;
        this.sideEdge = 0;
        this.selectMode = 0;
        this.selecting = false;
        this.anchorIndex = 0;
        this.lastIndex = -1;
        this.selectionHost = selectionHost;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        float eventY = motionEvent.getY();
        int position = getPositionAt(recyclerView, motionEvent.getX(), eventY);
        if (action == MotionEvent.ACTION_MOVE) {

            // Auto-scroll while the finger is inside the top or bottom scroll zone
            if (this.scrollZone > -1) {
                if (eventY <= topBound) {
                    scrollingDown = false;
                    if (!scrollingUp) {
                        scrollingUp = true;
                        handler.removeCallbacks(autoScrollRunnable);
                        handler.postDelayed(autoScrollRunnable, 25);
                        setAutoScrolling(true);
                    }
                    // Math.min returns a float here, and the int cast happens before halving. With
                    // a zone of 168, topBound 168 and eventY 100, the depth is 68 and the speed is
                    // 34 px per tick.
                    scrollSpeed = (int) Math.min(this.scrollZone, topBound - eventY) / 2;
                } else if (eventY >= bottomBound) {
                    scrollingUp = false;
                    if (!scrollingDown) {
                        scrollingDown = true;
                        handler.removeCallbacks(autoScrollRunnable);
                        handler.postDelayed(autoScrollRunnable, 25);
                        setAutoScrolling(true);
                    }
                    scrollSpeed = (int) Math.min(this.scrollZone, eventY - bottomBound) / 2;
                } else if (scrollingUp || scrollingDown) {
                    handler.removeCallbacks(autoScrollRunnable);
                    setAutoScrolling(false);
                    scrollingUp = false;
                    scrollingDown = false;
                }
            }

            // Skips moves that are off any item or onto the last handled item. For a drag begun at
            // the side edge, it also skips moves outside that edge.
            if (position == -1 || lastIndex == position || (dragStartY > 0 && !isInSideEdge(recyclerView, motionEvent.getX()))) {
                return;
            }

            if (selectMode == 1) {

                int lastIndex = this.lastIndex;
                // Covers only the items crossed since the last move, excluding lastIndex: moving
                // from 3 to 6 sets 4..6, and moving from 6 back to 4 sets 4..5.
                int start = (position > lastIndex) ? lastIndex + 1 : position;
                int end = (position > lastIndex) ? position : lastIndex - 1;
                boolean shouldSelect = selectionHost.isSelected(this.anchorIndex);

                int i = start;
                while (i <= end) {
                    applySelection(i, shouldSelect);
                    i++;
                }
                this.lastIndex = position;
            } else if (selectMode == 0) {

                this.lastIndex = position;
                // The first move of a drag seeds both range ends.
                if (rangeMin == -1) {
                    this.rangeMin = position;
                }
                if (rangeMax == -1) {
                    this.rangeMax = position;
                }
                if (this.lastIndex > this.rangeMax) {
                    this.rangeMax = this.lastIndex;
                }
                if (this.lastIndex < this.rangeMin) {
                    this.rangeMin = this.lastIndex;
                }

                // The anchor already holds its toggled state from beginSelection, so that state
                // spreads across the span from anchor to finger.
                updateRange(
                        selectionHost.isSelected(anchorIndex),
                        anchorIndex,
                        this.lastIndex, rangeMin, rangeMax);

                // Back on the anchor, the earlier span has just been restored, so the tracked
                // range shrinks to the anchor alone.
                if (anchorIndex == this.lastIndex) {
                    rangeMin = this.lastIndex;
                    rangeMax = this.lastIndex;
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // A list with no adapter or no items never intercepts.
        if (recyclerView.getAdapter() == null
                || recyclerView.getAdapter().getItemCount() == 0) return false;
        if (sideEdge != 0 && !selecting) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A down inside the edge strip records its Y; elsewhere -1 turns off the edge path
                // for this gesture.
                dragStartY = isInSideEdge(recyclerView, motionEvent.getX())
                        ? motionEvent.getY()
                        : -1;
            } else if (dragStartY >= 0 && motionEvent.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(motionEvent.getY() - dragStartY) > ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop()) {
                // Reached once the finger has moved vertically past the touch slop after an edge
                // down. If no item is under it, or selection is refused, the edge gesture is
                // dropped.
                int position = getPositionAt(recyclerView, motionEvent.getX(), motionEvent.getY());
                if (position == -1
                        || !beginSelection(true, position))
                    dragStartY = -1;
            }
        }
        if (!selecting)
            return false;
        // Stored for the auto-scroll runnable, which scrolls this view.
        this.recyclerView = recyclerView;
        // The bounds are fixed here, at interception, from the measured height. With height 1000,
        // a zone of 168 and no padding, scrolling starts at y <= 168 or y >= 832.
        if (scrollZone > -1) {
            this.topBound = this.paddingTop + this.scrollZone;
            this.bottomBound = recyclerView.getMeasuredHeight() - this.scrollZone - this.paddingBottom;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
        // Returning true makes RecyclerView route the following events of this gesture to
        // onTouchEvent.
        return true;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }

    private int getPositionAt(RecyclerView recyclerView, float x, float y) {
        View child = recyclerView.findChildViewUnder(x, y);
        // Returns -1 when no child lies under the point; getChildAdapterPosition also returns -1
        // (NO_POSITION) for a child without a position.
        return (child != null ? recyclerView.getChildAdapterPosition(child) : -1);
    }

    private boolean isInSideEdge(View view, float x) {
        if (sideEdge == 0)
            return false;
        // With sideEdge -48 on a 1080 px wide view, only x > 1032 counts.
        return (sideEdge > 0 && x < sideEdge) ||
                (sideEdge < 0 && x > view.getMeasuredWidth() + sideEdge);
    }

    private void setSelecting(boolean isSelecting) {
        // Notifies only on a real change, and each start or end of selecting discards the restore
        // cache.
        if (selecting != isSelecting) {
            selectionCache.clear();
            selecting = isSelecting;
            if (listener != null) {
                listener.onSelectModeChanged(isSelecting);
            }
        }
    }

    private void setAutoScrolling(boolean isAutoScrolling) {
        if (autoScrolling != isAutoScrolling) {
            autoScrolling = isAutoScrolling;
            if (listener != null) {
                listener.onAutoScrollChanged(isAutoScrolling);
            }
        }
    }

    /**
     * Called on up or cancel from either callback; it ends selecting and stops any auto-scroll.
     */
    private void endDrag() {
        setSelecting(false);
        scrollingUp = false;
        scrollingDown = false;
        handler.removeCallbacks(autoScrollRunnable);
        setAutoScrolling(false);
    }

    /**
     * Starts a drag at position by inverting its selection and making it the anchor. Returns false
     * when a drag is already running, when isSelect is false (which only resets drag state), or
     * when canSelect rejects the position.
     */
    public boolean beginSelection(boolean isSelect, int position) {
        if (isSelect && selecting)
            return false;
        // Each call that gets past the first check resets range tracking and stops auto-scroll
        // before going further.
        this.rangeMax = -1;
        this.lastIndex = -1;
        this.rangeMin = -1;
        handler.removeCallbacks(autoScrollRunnable);
        setAutoScrolling(false);
        scrollingUp = false;
        scrollingDown = false;
        if (!isSelect) {
            anchorIndex = -1;
            return false;
        }
        if (!selectionHost.canSelect(position)) {
            setSelecting(false);
            anchorIndex = -1;
            return false;
        }
        // An unselected anchor becomes selected and the drag then selects; a selected anchor
        // becomes unselected and the drag then deselects.
        boolean selected = !selectionHost.isSelected(position);
        selectionHost.setSelected(position, selected);
        setSelecting(true);
        this.anchorIndex = position;
        this.lastIndex = position;
        return true;
    }

    public void setListener(DragSelectListener dragSelectListener) {
        this.listener = dragSelectListener;
    }

    public void setSideEdge(int side) {
        this.sideEdge = side;
    }

    private void applySelection(int position, boolean selected) {
        // A position that canSelect rejects is always written as unselected.
        selectionHost.setSelected(position, selected && selectionHost.canSelect(position));
    }

    // Applies the state to the range between anchor and current index and restores cached states outside it
    private void updateRange(boolean selecting, int anchor, int newIndex, int min, int max) {
        // On the anchor, every tracked position except the anchor reverts to its cached state.
        if (anchor == newIndex) {
            int i = min;
            while (i <= max) {
                if (i != anchor) {
                    applySelection(i, selectionCache.get(i) == Boolean.TRUE);
                }
                i++;
            }
            return;
        }

        int start = Math.min(anchor, newIndex);
        int end = Math.max(anchor, newIndex);
        int i = start;
        while (i <= end) {
            // Only the first state seen is cached, so later passes restore the pre-drag value and
            // not one the drag applied.
            if (!selectionCache.containsKey(i)) {
                selectionCache.put(i, selectionHost.isSelected(i));
            }
            applySelection(i, selecting);
            i++;
        }

        // Example: with anchor 5, range 2..9 and the finger at 7, positions 5..7 are set, while
        // 2..4 and 8..9 are restored.
        if (min > -1) {
            int prevMin = min;
            while (prevMin < start) {
                applySelection(prevMin, selectionCache.get(prevMin) == Boolean.TRUE);
                prevMin++;
            }
        }

        if (max > -1) {
            int prevMax = end + 1;
            while (prevMax <= max) {
                applySelection(prevMax, selectionCache.get(prevMax) == Boolean.TRUE);
                prevMax++;
            }
        }
    }

    /**
     * Each callback fires only when its state actually changes.
     */
    public interface DragSelectListener {
        void onSelectModeChanged(boolean z);

        void onAutoScrollChanged(boolean z);
    }
}
