/*
 * A ScrollView that hands scrollbar drawing, scrollbar wake-up and touch handling to one
 * FastScrollDelegate built around itself. The delegate reads scroll range, extent and offset
 * through the super-prefixed methods and feeds events back through superOnTouchEvent, reaching the
 * plain ScrollView behaviour without going back through this class's overrides. Lifecycle and
 * visibility callbacks are forwarded so the delegate can track when the view is shown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class FastScrollScrollView extends ScrollView implements FastScrollDelegate.FastScrollable {
    /**
     * Assigned only after the ScrollView constructor returns, so any override run during that
     * constructor would still see null here.
     */
    public final FastScrollDelegate fastScroller = new FastScrollDelegate.Builder(this).build();

    public FastScrollScrollView(Context context) {
        super(context);
    }

    @Override // unnamed.FastScrollDelegate.FastScrollable
    public int superComputeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public boolean awakenScrollBars() {
        return this.fastScroller.awakenScrollBars();
    }

    @Override // unnamed.FastScrollDelegate.FastScrollable
    public void superOnTouchEvent(MotionEvent motionEvent) {
        // Calls ScrollView directly; routing through onTouchEvent would hand the event back to the
        // delegate again.
        super.onTouchEvent(motionEvent);
    }

    @Override // unnamed.FastScrollDelegate.FastScrollable
    public int superComputeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override // unnamed.FastScrollDelegate.FastScrollable
    public int superComputeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the scrollbars sit on top of the content.
        this.fastScroller.drawScrollBars(canvas);
    }

    @Override // unnamed.FastScrollDelegate.FastScrollable
    public FastScrollDelegate getFastScrollDelegate() {
        return this.fastScroller;
    }

    @Override // unnamed.FastScrollDelegate.FastScrollable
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
    public void onVisibilityChanged(View view, int i) {
        super.onVisibilityChanged(view, i);
        FastScrollDelegate delegate = this.fastScroller;
        // Null check covers callbacks that arrive before the field initializer has run.
        if (delegate != null) {
            delegate.onVisibilityChanged(view, i);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int i) {
        super.onWindowVisibilityChanged(i);
        this.fastScroller.onWindowVisibilityChanged(i);
    }
}
