/*
 * Previews the floating button, which the user drags left, right, up or down to pick a direction
 * code, reported through OnPositionListener after the button springs back. A touch that moves past
 * the system touch slop locks onto one axis. Once 0.75 of the movement along that axis reaches
 * 30dp, the position becomes 1 (left), 2 (right), 4 (up) or 8 (down), and ModeIconHelper swaps the
 * icon. While dragging, the parent and the nearest EdgeSwipeLayout ancestor are kept from taking
 * the gesture, and reset gives it back. A tap without movement shows the four configured actions
 * instead.
 */
package mark.via.settings.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import app.di.AppAccessor;

import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.storage.WebViewSettings;

import app.ui.ActionResources;

import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.EdgeSwipeLayout;

import mark.via.common.widget.ModeIconHelper;

public final class FabView extends ImageView {

    public final FabPreferenceViewDelegate.OnPositionListener listener;
    public final int touchSlop;
    public final float swipeThreshold;
    public final int edgePadding;

    public float downX;
    public float downY;
    public boolean dragging;
    public int lockedAxis; // 0=none, 1=horizontal, 2=vertical
    /**
     * Starts at -1 so that the constructor's setPosition(0) differs from it and sets the icon.
     */
    public int position = -1;
    public EdgeSwipeLayout swipeLayout;
    /**
     * The EdgeSwipeLayout's gesture state from before the drag, which restoreGesture writes back.
     */
    public boolean gestureWasEnabled;

    public FabView(Context context, FabPreferenceViewDelegate.OnPositionListener listener) {
        super(context);
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        swipeThreshold = ViewUtils.dpToPx(context, 30);
        edgePadding = ViewUtils.dpToPx(context, 12);
        int padding = ViewUtils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        setColorFilter(Color.WHITE);
        setBackgroundResource(DrawableRes.fabBackground);
        setContentDescription(context.getString(ResourceIds.fabPreferenceSummary));
        setFocusable(true);
        // The message receives the titles of the left, right, up and down actions in that order.
        setOnClickListener(v -> {
            WebViewSettings st = AppAccessor.getSettings();
            UiUtils.showMessage(context, context.getString(
                ResourceIds.fabActionsMessage,
                ActionResources.getActionTitle(context, st.getFabLeftAction()),
                ActionResources.getActionTitle(context, st.getFabRightAction()),
                ActionResources.getActionTitle(context, st.getFabUpAction()),
                ActionResources.getActionTitle(context, st.getFabDownAction())));
        });
        setPosition(0);
    }

    /**
     * Returns the view to rest: stops any spring-back, clears drag state and translation, shows
     * the neutral icon and gives the gesture back to the parents. It runs on down, up, cancel,
     * detach and rebind.
     */
    public void reset() {
        animate().withEndAction(null);
        animate().cancel();
        dragging = false;
        lockedAxis = 0;
        setTranslationX(0);
        setTranslationY(0);
        setPosition(0);
        restoreGesture();
    }

    public final void restoreGesture() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // swipeLayout is set only between a down that found a layout and the next restore, and
        // clearing it makes later restores leave the layout alone.
        if (swipeLayout != null) {
            swipeLayout.setGestureEnabled(gestureWasEnabled);
            swipeLayout = null;
        }
    }

    public final void setPosition(int position) {
        // The icon is reapplied only when the zone changes, not on every move event.
        if (this.position != position) {
            this.position = position;
            ModeIconHelper.setModeIcon(this, position, AppAccessor.getSettings());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any spring-back still running, so that animation's pending
                // position report is not delivered.
                reset();
                // Raw screen coordinates keep the reference point fixed while the view itself is
                // translated.
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = true;
                // 启动拖动后立即告诉父布局不要拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                // 临时禁用外层 EdgeSwipeLayout 滑动，避免拖动时侧滑生效
                for (android.view.ViewParent p = getParent(); p != null; p = p.getParent()) {
                    // Only the nearest EdgeSwipeLayout is disabled, and its earlier state is
                    // saved.
                    if (p instanceof EdgeSwipeLayout) {
                        swipeLayout = (EdgeSwipeLayout) p;
                        gestureWasEnabled = swipeLayout.isGestureEnabled();
                        swipeLayout.setGestureEnabled(false);
                        break;
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!dragging) return true;
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // The axis locks once and stays locked for the whole gesture. Example: with a slop
                // of 16, dx=20 and dy=-5 locks horizontal. Until it locks, activeDelta is 0, so
                // nothing moves.
                if (lockedAxis == 0 && Math.max(Math.abs(dx), Math.abs(dy)) > touchSlop) {
                    lockedAxis = Math.abs(dx) > Math.abs(dy) ? 1 : 2;
                }
                float activeDelta = lockedAxis == 1 ? dx : (lockedAxis == 2 ? dy : 0);
                // Damping means the finger must travel 40dp along the axis to cross the 30dp
                // threshold. Example: dx=-45dp gives moveDelta -33.75dp, which is position 1.
                float moveDelta = activeDelta * 0.75f;
                int newPosition = 0;
                if (Math.abs(moveDelta) >= swipeThreshold) {
                    // horizontal: 1 or 2, vertical: 4 or 8
                    newPosition = lockedAxis == 1
                        ? (moveDelta > 0 ? 2 : 1)
                        : (moveDelta > 0 ? 8 : 4);
                }
                setPosition(newPosition);
                View parent = (View) getParent();
                // Translation is clamped so the view stays edgePadding inside the parent. Example:
                // left 40, right 140, parent width 200 and padding 12 allow -28 to 48 px.
                setTranslationX(lockedAxis == 1 ? Math.max(edgePadding - getLeft(), Math.min(parent.getWidth() - edgePadding - getRight(), moveDelta)) : 0);
                setTranslationY(lockedAxis == 2 ? Math.max(edgePadding - getTop(), Math.min(parent.getHeight() - edgePadding - getBottom(), moveDelta)) : 0);
                return true;

            case MotionEvent.ACTION_UP:
                if (!dragging) return true;
                final int pos = position;
                // No locked axis means the finger never left the touch slop, so the gesture counts
                // as a tap.
                final boolean wasTap = lockedAxis == 0;
                dragging = false;
                // A release in the neutral zone reports nothing. Only a tap goes on to
                // performClick and the action message.
                if (pos == 0) {
                    reset();
                    if (wasTap) {
                        performClick();
                    }
                } else {
                    // The gesture is restored before the animation so the parents get events
                    // during the spring-back. pos is reported only if the view is still attached
                    // and visible after the 180ms return.
                    restoreGesture();
                    animate().translationX(0).translationY(0).setDuration(180).withEndAction(() -> {
                        reset();
                        if (isAttachedToWindow() && getVisibility() == View.VISIBLE) {
                            listener.onPosition(pos);
                        }
                    }).start();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
            // A cancel or a second finger abandons the drag without reporting a position.
            case MotionEvent.ACTION_POINTER_DOWN:
                reset();
                return true;
        }
        return true;
    }
}
