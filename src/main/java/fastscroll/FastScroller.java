package fastscroll;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A draggable scroll thumb for a vertically scrolling view. The host draws it after its content,
 * passes its touch events here first and reads its scroll range, extent and offset for it. The
 * thumb shows while the view scrolls (awakenScrollBars) and for a moment after; dragging it
 * scrolls the view to the same fraction of its range. It stays off until setEnabled(true).
 */
public class FastScroller {

    public interface FastScrollHost {
        FastScroller getFastScrollDelegate();

        View getFastScrollableView();

        int getScrollRange();

        int getScrollExtent();

        int getScrollOffset();
    }

    public static final class Builder {
        public final FastScrollHost host;
        public float thumbWidth = -1;

        public Builder(FastScrollHost host) {
            this.host = host;
        }

        /**
         * Width in pixels.
         */
        public Builder setThumbWidth(float thumbWidth) {
            this.thumbWidth = thumbWidth;
            return this;
        }

        public FastScroller build() {
            FastScroller scroller = new FastScroller(host);
            if (thumbWidth > 0) {
                scroller.thumbWidth = Math.round(thumbWidth);
            }
            return scroller;
        }
    }

    /**
     * How long the thumb stays after the last scroll, in milliseconds.
     */
    public static final long SHOW_TIME = 1500;
    public static final int[] PRESSED = {android.R.attr.state_pressed};
    public static final int[] NORMAL = {};

    public final FastScrollHost host;
    public final Runnable hideRunnable = this::hide;
    public boolean enabled;
    public boolean rtl;
    public boolean shown;
    public boolean dragging;
    public int thumbWidth;
    public int thumbHeight;
    public int thumbMargin;
    public float grabOffset;
    public Drawable thumbDrawable;

    public FastScroller(FastScrollHost host) {
        this.host = host;
        float density = host.getFastScrollableView().getResources().getDisplayMetrics().density;
        thumbWidth = Math.round(24 * density);
        thumbHeight = Math.round(64 * density);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    /**
     * Width and height in dp.
     */
    public void setThumbSize(int widthDp, int heightDp) {
        float density = host.getFastScrollableView().getResources().getDisplayMetrics().density;
        thumbWidth = Math.round(widthDp * density);
        thumbHeight = Math.round(heightDp * density);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    /**
     * Space kept free above and below the thumb's track, in pixels.
     */
    public void setThumbMargin(int thumbMargin) {
        this.thumbMargin = thumbMargin;
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        if (thumbDrawable != null) {
            thumbDrawable.setState(NORMAL);
        }
    }

    /**
     * The scrollable distance, 0 when the content fits.
     */
    public final int scrollable() {
        return Math.max(0, host.getScrollRange() - host.getScrollExtent());
    }

    public final int trackLength() {
        return Math.max(0, host.getFastScrollableView().getHeight() - 2 * thumbMargin - thumbHeight);
    }

    /**
     * The thumb's top, in the view's own (unscrolled) coordinates.
     */
    public final int thumbTop() {
        int scrollable = scrollable();
        float fraction = scrollable == 0 ? 0 : Math.min(1f, host.getScrollOffset() / (float) scrollable);
        return thumbMargin + Math.round(trackLength() * fraction);
    }

    public final int thumbLeft() {
        View view = host.getFastScrollableView();
        return rtl ? 0 : view.getWidth() - thumbWidth;
    }

    public final boolean usable() {
        return enabled && thumbDrawable != null && scrollable() > 0;
    }

    public final boolean hitsThumb(float x, float y) {
        int top = thumbTop();
        int left = thumbLeft();
        return x >= left && x < left + thumbWidth && y >= top && y < top + thumbHeight;
    }

    public boolean awakenScrollBars() {
        if (!usable()) {
            return false;
        }
        View view = host.getFastScrollableView();
        shown = true;
        view.removeCallbacks(hideRunnable);
        if (!dragging) {
            view.postDelayed(hideRunnable, SHOW_TIME);
        }
        view.invalidate();
        return true;
    }

    public final void hide() {
        shown = false;
        dragging = false;
        host.getFastScrollableView().invalidate();
    }

    public void draw(Canvas canvas) {
        if (!usable() || !(shown || dragging)) {
            return;
        }
        View view = host.getFastScrollableView();
        // The canvas is in content coordinates; the thumb keeps its place on screen.
        int left = view.getScrollX() + thumbLeft();
        int top = view.getScrollY() + thumbTop();
        thumbDrawable.setBounds(left, top, left + thumbWidth, top + thumbHeight);
        thumbDrawable.draw(canvas);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(event);
    }

    public final boolean startDrag(MotionEvent event) {
        if (!usable() || !shown || !hitsThumb(event.getX(), event.getY())) {
            return false;
        }
        View view = host.getFastScrollableView();
        dragging = true;
        grabOffset = event.getY() - thumbTop();
        thumbDrawable.setState(PRESSED);
        view.removeCallbacks(hideRunnable);
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        view.invalidate();
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(event);
        }
        View view = host.getFastScrollableView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int track = trackLength();
                float fraction = track == 0 ? 0 : (event.getY() - grabOffset - thumbMargin) / track;
                fraction = Math.max(0f, Math.min(1f, fraction));
                int target = Math.round(fraction * scrollable());
                view.scrollBy(0, target - host.getScrollOffset());
                view.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                thumbDrawable.setState(NORMAL);
                view.postDelayed(hideRunnable, SHOW_TIME);
                view.invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
        host.getFastScrollableView().removeCallbacks(hideRunnable);
        shown = false;
        dragging = false;
    }

    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility != View.VISIBLE) {
            onDetachedFromWindow();
        }
    }

    public void onWindowVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) {
            onDetachedFromWindow();
        }
    }
}
