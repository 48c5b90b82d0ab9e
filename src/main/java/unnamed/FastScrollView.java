/*
 * WebView subclass that draws and drives a fast-scroll thumb through a FastScroller. The
 * view gives the delegate its vertical scroll range, extent and offset, and forwards lifecycle and
 * visibility callbacks to it. The delegate gets the first chance to claim touch events and paints
 * its thumb after the page content. destroy also detaches a frame script kept in a view tag.
 */
package unnamed;

import fastscroll.FastScroller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import mark.via.browser.FrameScriptManager;
import app.webview2.TabWebView;

public class FastScrollView extends TabWebView implements FastScroller.FastScrollHost {
    public final FastScroller fastScroller;

    public FastScrollView(Context context) {
        super(context);
        // Thumb width is 4 dp converted to pixels with the device's display metrics; at a density
        // of 2 that is 8 px.
        fastScroller = new FastScroller.Builder(this).setThumbWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4.0f, context.getResources().getDisplayMetrics())).build();
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    @Override
    public int getScrollRange() {
        // Range, extent and offset all come from the superclass's own vertical scroll computation,
        // so the thumb follows the page's real scroll position.
        return super.computeVerticalScrollRange();
    }

    @Override
    public int getScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int getScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    // Not part of FastScrollHost: hands an event to the web view itself.
    public void onScrollerTouch(MotionEvent event) {
        handleTouchEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        fastScroller.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        fastScroller.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        fastScroller.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // fastScroller is assigned only after super(context) returns, so a call that arrives
        // during superclass construction would find it null.
        if (fastScroller != null) {
            fastScroller.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The delegate sees each event first. When it returns true, the event is consumed and the
        // web view never receives it.
        if (fastScroller.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fastScroller.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The thumb is drawn after super.dispatchDraw so it sits on top of the page content.
        fastScroller.draw(canvas);
    }

    @Override
    public boolean awakenScrollBars() {
        return fastScroller.awakenScrollBars();
    }

    @Override
    public FastScroller getFastScrollDelegate() {
        return fastScroller;
    }

    @Override
    public void destroy() {
        ScriptBlock scriptBlock =
                (ScriptBlock) getTag(ResourceIds4.tag_frame_script);
        // The tag holds a ScriptBlock attached to this view. It is removed and the tag cleared
        // before super.destroy tears the view down.
        if (scriptBlock != null) {
            FrameScriptManager.removeScript(this, scriptBlock, "via2");
            setTag(ResourceIds4.tag_frame_script, null);
        }
        super.destroy();
    }

    public boolean isFastScrollEnabled() {
        return fastScroller.isEnabled();
    }
}
