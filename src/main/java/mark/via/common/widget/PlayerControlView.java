/*
 * Builds a floating horizontal panel with close, play/pause and skip buttons. Taps report action
 * codes to an ActionListener: 4 for close, 3 for skip, and 1 or 2 for the middle button depending
 * on whether playback is on. Vertical drags are intercepted from the buttons and move the panel
 * along the parent's height through translationY, kept edgeMargin away from the top and bottom.
 * setPlaying swaps the middle icon and its description, hides skip while playing, and spins the
 * close button.
 */
package mark.via.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ShapeBuilder;
import com.valmeno.support.utils.ViewUtils;

import app.resources.ids.ColorRes;
import app.resources.ids.DimenRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.util.ViewStyles;

public class PlayerControlView extends LinearLayout {
    public ImageView playButton;
    public ImageView skipButton;
    public ImageView closeButton;
    public boolean playing;
    public ActionListener callback;
    public ObjectAnimator rotateAnimator;
    /**
     * Last raw screen coordinates, shared by the intercept and touch handlers; raw values are not
     * shifted when the panel itself moves.
     */
    public float lastTouchX, lastTouchY;
    /**
     * Smallest gap kept between the panel and the parent's top and bottom edges while dragging.
     */
    public int edgeMargin;

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // Adds 4dp, the edge inset and the larger of two clearance dimensions; for example, 8px +
        // 10px + max(20px, 30px) gives 48px.
        edgeMargin = ViewUtils.dpToPx(getContext(), 4.0f)
                + ActivityUtils.getDimenPx(getContext(), DimenRes.edgeInset)
                + Math.max(ActivityUtils.getDimenPx(getContext(), DimenRes.edgeClearance),
                ActivityUtils.getDimenPx(getContext(), DimenRes.edgeClearanceAlt));
        setOrientation(HORIZONTAL);
        int cornerRadius = ActivityUtils.getDimenPx(getContext(), DimenRes.panelCornerRadius);
        ShapeBuilder shapeBuilder = new ShapeBuilder();
        ViewUtils.setBackgroundDrawable(this, shapeBuilder.solidColor(ColorUtils.resolveColor(getContext(), ColorRes.panelBackground))
                .cornerRadii(0.0f, cornerRadius, cornerRadius, 0.0f).build());
        int iconSize = ViewUtils.dpToPx(getContext(), 36.0f);
        int closeButtonMargin = ViewUtils.dpToPx(getContext(), 6.0f);
        int playButtonSize = ViewUtils.dpToPx(getContext(), 36.0f);
        int buttonMargin = ViewUtils.dpToPx(getContext(), 7.0f);
        closeButton = (ImageView) new ViewBuilder(new ImageView(getContext()), new LinearLayout.LayoutParams(iconSize, iconSize))
                .setMargins(TypedValue.COMPLEX_UNIT_PX, closeButtonMargin).setContentDescriptionRes(ResourceIds.closeDescription)
                .apply(view -> {
                    ImageView icon = (ImageView) view;
                    icon.setImageResource(DrawableRes.closeIcon);
                    ViewStyles.applyIconTint(icon);
                }).build();
        playButton = (ImageView) new ViewBuilder(new ImageView(getContext()), new LinearLayout.LayoutParams(playButtonSize, playButtonSize))
                .setMargins(TypedValue.COMPLEX_UNIT_PX, buttonMargin)
                .apply(view -> {
                    ImageView icon = (ImageView) view;
                    // playIconInitial is shown until the first setPlaying call replaces it with
                    // playIcon or pauseIcon.
                    icon.setImageResource(DrawableRes.playIconInitial);
                    ViewStyles.applyIconTint(icon);
                })
                .build();
        skipButton = (ImageView) new ViewBuilder(new ImageView(getContext()), new LinearLayout.LayoutParams(playButtonSize, playButtonSize))
                .setMargins(TypedValue.COMPLEX_UNIT_PX, buttonMargin).setContentDescriptionRes(ResourceIds.skipDescription)
                .apply(view -> {
                    ImageView icon = (ImageView) view;
                    icon.setImageResource(DrawableRes.skipIcon);
                    ViewStyles.applyIconTint(icon);
                }).build();
        closeButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAction(4);
            }
        });
        playButton.setOnClickListener(v -> {
            if (callback != null) {
                // Reads playing at tap time, so the same button sends 2 while playing and 1
                // otherwise.
                callback.onAction(playing ? 2 : 1);
            }
        });
        skipButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAction(3);
            }
        });
        addView(closeButton);
        addView(playButton);
        addView(skipButton);
    }

    // Vertical drags are taken over so the panel can be moved up and down.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is recorded here because the buttons may receive the rest of
                // the gesture before it is taken over.
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getRawX() - lastTouchX);
                float dy = Math.abs(ev.getRawY() - lastTouchY);
                // A strict comparison leaves taps (0,0) and exact diagonals with the buttons. Only
                // a movement more vertical than horizontal and beyond the touch slop steals the gesture.
                if (dx < dy && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a parent there is no height to clamp against, so the event is not consumed.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return false;
        }
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = currentX;
                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the vertical delta moves the panel; x is tracked just to keep both
                // coordinates current.
                float dy = currentY - lastTouchY;
                int parentHeight = parent.getHeight();
                float currentTranslationY = getTranslationY();
                // Clamps to [edgeMargin, parentHeight - height - edgeMargin]. With a parent of
                // 1000, a panel of 60 and a margin of 48, the range is 48 to 892, so 880 + 30 ends
                // at 892.
                float newTranslationY = Math.max(edgeMargin, Math.min(currentTranslationY + dy, parentHeight - getHeight() - edgeMargin));
                setTranslationY(newTranslationY);
                lastTouchX = currentX;
                lastTouchY = currentY;
                break;
        }
        // Consuming every event, including the down, keeps the move events arriving for the drag.
        return true;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void setPlaying(boolean playing) {
        // Returns early on a repeated state, so the animator is not recreated and the icons are
        // not set again.
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        if (playing) {
            if (rotateAnimator == null) {
                // Turns a full 360 degrees from the current angle every 3 seconds at constant
                // speed, repeating until cancelled; only one animator exists per playing period.
                rotateAnimator = ObjectAnimator.ofFloat(closeButton, "rotation",
                        closeButton.getRotation(), closeButton.getRotation() + 360f);
                rotateAnimator.setDuration(3000);
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.start();
            }
        } else {
            if (rotateAnimator != null) {
                if (rotateAnimator.isStarted()) {
                    // Cancelling leaves the close button at whatever angle it had reached, and the
                    // next spin starts from that angle.
                    rotateAnimator.cancel();
                }
                rotateAnimator = null;
            }
        }
        playButton.setImageResource(playing ? DrawableRes.pauseIcon : DrawableRes.playIcon);
        playButton.setContentDescription(getContext().getString(playing ? ResourceIds.pauseDescription : ResourceIds.playDescription));
        // GONE rather than INVISIBLE, so the panel shrinks while skip is hidden.
        int skipVisibility = playing ? GONE : VISIBLE;
        if (skipButton.getVisibility() != skipVisibility) {
            skipButton.setVisibility(skipVisibility);
        }
    }

    /**
     * Receives the action codes 1 to 4 sent by the button click handlers.
     */
    public interface ActionListener {
        void onAction(int action);
    }
}
