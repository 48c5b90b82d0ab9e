/*
 * A ScrollView that hands scrollbar drawing, scrollbar wake-up and touch handling to one
 * FastScroller built around itself. The delegate reads scroll range, extent and offset
 * through the getScroll methods, which give ScrollView's own values; superOnTouchEvent reaches the
 * plain ScrollView behaviour without going back through this class's overrides. Lifecycle and
 * visibility callbacks are forwarded so the delegate can track when the view is shown.
 */
package unnamed;

import fastscroll.FastScroller;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class FastScrollScrollView extends ScrollView implements FastScroller.FastScrollHost {
    /**
     * Assigned only after the ScrollView constructor returns, so any override run during that
     * constructor would still see null here.
     */
    public final FastScroller fastScroller = new FastScroller.Builder(this).build();

    public FastScrollScrollView(Context context) {
        super(context);
    }

    @Override // fastscroll.FastScroller.FastScrollHost
    public int getScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public boolean awakenScrollBars() {
        return this.fastScroller.awakenScrollBars();
    }

    // Not part of FastScrollHost: hands an event to ScrollView itself.
    public void superOnTouchEvent(MotionEvent motionEvent) {
        // Calls ScrollView directly; routing through onTouchEvent would hand the event back to the
        // delegate again.
        super.onTouchEvent(motionEvent);
    }

    @Override // fastscroll.FastScroller.FastScrollHost
    public int getScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override // fastscroll.FastScroller.FastScrollHost
    public int getScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the scrollbars sit on top of the content.
        this.fastScroller.draw(canvas);
    }

    @Override // fastscroll.FastScroller.FastScrollHost
    public FastScroller getFastScrollDelegate() {
        return this.fastScroller;
    }

    @Override // fastscroll.FastScroller.FastScrollHost
    public View getFastScrollableView() {
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the base attach and, in onDetachedFromWindow, before the base detach, so the
        // delegate works only while the view is attached.
        this.fastScroller.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        this.fastScroller.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The delegate sees every gesture first; when it claims one, ScrollView never gets to
        // intercept it.
        if (this.fastScroller.onInterceptTouchEvent(motionEvent)) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.fastScroller.onTouchEvent(motionEvent)) {
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        FastScroller delegate = this.fastScroller;
        // Null check covers callbacks that arrive before the field initializer has run.
        if (delegate != null) {
            delegate.onVisibilityChanged(view, visibility);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.fastScroller.onWindowVisibilityChanged(visibility);
    }
}
