package mark.via.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fastscroll.FastScroller;

/**
 * The list of the screens built in code: a RecyclerView that hands its scrollbar to one
 * FastScroller built around itself (as unnamed.FastScrollScrollView does for a ScrollView), so
 * that ViewStyles.applyFastScroll can style the thumb. The delegate reads the list's own vertical
 * scroll range, extent and offset, sees every touch first and draws over the rows.
 */
public class ThemedContext extends RecyclerView implements FastScroller.FastScrollHost {
    public final FastScroller fastScroller = new FastScroller.Builder(this).build();

    public ThemedContext(Context context) {
        super(context);
    }

    @Override
    public FastScroller getFastScrollDelegate() {
        return fastScroller;
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    @Override
    public int getScrollRange() {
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

    @Override
    public boolean awakenScrollBars() {
        return fastScroller.awakenScrollBars();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        fastScroller.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return fastScroller.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return fastScroller.onTouchEvent(event) || super.onTouchEvent(event);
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
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called from the View constructor, before the field is assigned.
        if (fastScroller != null) {
            fastScroller.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        fastScroller.onWindowVisibilityChanged(visibility);
    }
}
