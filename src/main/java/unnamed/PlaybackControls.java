/*
 * Builds a horizontal, rounded bar holding a spinner icon, a play/pause button and a skip button,
 * and reports taps on them as numeric actions through ControlCallback. The bar can be dragged up
 * and down inside its parent. onInterceptTouchEvent records where a touch began and takes over
 * mostly vertical moves from the buttons, and onTouchEvent then shifts translationY within padding
 * of the parent's edges. setPlaying swaps the icons, hides or shows the skip button and starts or
 * stops an endless spin. The playing flag it keeps also decides which code the play/pause button
 * sends.
 */
package unnamed;

import app.resources.ids.DimenRes;
import res.Drawables;
import res.Strings;
import builder.ViewBuilder;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class PlaybackControls extends LinearLayout {

    public interface ControlCallback {
        // 1 or 2 from the play/pause button (by current state), 3 from the skip button, 4 from the spinner
        void onControlAction(int action);
    }

    public ImageView spinner;
    public ImageView playPauseButton;
    public ImageView skipButton;
    /**
     * Non-null only while playing; setPlaying(false) cancels and drops it, so a later start builds
     * a fresh one.
     */
    public ObjectAnimator spinAnimator;
    public ControlCallback callback;
    /**
     * Raw screen coordinates of the last touch, written by both touch methods, so a drag taken
     * over in onInterceptTouchEvent measures its first move from the original down point.
     */
    public float lastTouchX, lastTouchY;
    /**
     * Starts false, matching the play icon and visible skip button set up in initViews, so a first
     * setPlaying(false) changes nothing.
     */
    public boolean playing;
    public int padding;

    public PlaybackControls(Context context) {
        this(context, null);
    }

    public PlaybackControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Called once from the constructor. The three buttons share one square size and padding, and
     * are added in spinner, play/pause, skip order, which is their left-to-right order in the bar.
     */
    public final void initViews() {
        Context context = getContext();
        int buttonSize = ResourceHelper.getDimensionPx(context, DimenRes.dragMargin) + ViewUtils.dpToPx(context, 4.0F);
        int borderPadding = Math.max(ResourceHelper.getDimensionPx(context, DimenRes.dragInsetPrimary),
                ResourceHelper.getDimensionPx(context, DimenRes.dragInsetSecondary));
        int radius = ResourceHelper.getDimensionPx(context, DimenRes.controlsCornerRadius);

        // keeps the bar this far away from the parent's top and bottom edges while dragging
        padding = buttonSize + borderPadding;
        setOrientation(HORIZONTAL);
        ViewUtils.setBackgroundCompat(this, new ShapeDrawableBuilder()
                .setColor(ThemeColors.resolveColor(context, ThemeAttrs.controlsBackground))
                .setCornerRadii(0.0f, (float) radius, (float) radius, 0.0f).build());
        int iconPadding = ViewUtils.dpToPx(context, 7.0F);
        int iconSize = ViewUtils.dpToPx(context, 36.0F);
        spinner = (ImageView) new ViewBuilder(new ImageView(context), new LayoutParams(iconSize, iconSize))
            .setPaddingAllDp(0, iconPadding)
            .setContentDescriptionRes(Strings.spinnerDescription)
            .applyTo(target -> {
                ImageView view = (ImageView) target;
                view.setImageResource(Drawables.spinnerIcon);
                ViewStyles.setDefaultTint(view);
            }).getView();
        playPauseButton = (ImageView) new ViewBuilder(new ImageView(context), new LayoutParams(iconSize, iconSize))
            .setPaddingAllDp(0, iconPadding)
            .applyTo(target -> {
                ImageView view = (ImageView) target;
                view.setImageResource(Drawables.playIcon);
                ViewStyles.setDefaultTint(view);
            }).getView();
        skipButton = (ImageView) new ViewBuilder(new ImageView(context), new LayoutParams(iconSize, iconSize))
            .setPaddingAllDp(0, iconPadding)
            .setContentDescriptionRes(Strings.skipDescription)
            .applyTo(target -> {
                ImageView view = (ImageView) target;
                view.setImageResource(Drawables.skipIcon);
                ViewStyles.setDefaultTint(view);
            }).getView();
        // Each listener checks callback for null because setCallback can come after construction;
        // taps before it are dropped.
        spinner.setOnClickListener(v -> {
            if (callback != null) {
                callback.onControlAction(4);
            }
        });
        playPauseButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onControlAction(playing ? 2 : 1);
            }
        });
        skipButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onControlAction(3);
            }
        });
        addView(spinner);
        addView(playPauseButton);
        addView(skipButton);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(event.getRawX() - lastTouchX);
                float deltaY = Math.abs(event.getRawY() - lastTouchY);
                // take over mostly vertical drags so the bar can be moved
                if (deltaX < deltaY) {
                    // After true is returned, the child button gets a cancel and the rest of the
                    // gesture goes to onTouchEvent. Taps, horizontal moves and equal movement fall
                    // through to the default and stay with the buttons.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a parent there is no height to clamp against, so the event is refused.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return false;
        }
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = touchX;
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = touchY - lastTouchY;
                int parentHeight = parent.getHeight();
                float currentTranslationY = getTranslationY();
                // Only the vertical offset changes, clamped to [padding, parentHeight - height -
                // padding]. Example: parent 1000, bar 100 and padding 60 give [60, 840], so a
                // translation of 800 moved by 70 stops at 840. If the parent is too short for that
                // range, Math.max wins and the bar sits at padding.
                setTranslationY(Math.max(padding, Math.min(currentTranslationY + deltaY, (parentHeight - getHeight()) - padding)));
                lastTouchX = touchX;
                lastTouchY = touchY;
                break;
        }
        // Consuming every event, the down included, keeps the following move events coming to this
        // view.
        return true;
    }

    public void setCallback(ControlCallback callback) {
        this.callback = callback;
    }

    /**
     * A repeated call with the same value returns at once, so the animator is never started twice.
     */
    public void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        if (playing) {
            // start the endless spin if it is not running yet
            if (spinAnimator == null) {
                // Rotates from the current angle to that angle plus 360 every three seconds. A
                // spinner cancelled mid-turn keeps its angle, so the next start resumes from there
                // instead of jumping back.
                spinAnimator = ObjectAnimator.ofFloat(spinner, "rotation", spinner.getRotation(), 360.0f + spinner.getRotation());
                spinAnimator.setDuration(3000);
                spinAnimator.setRepeatCount(-1); // infinite
                spinAnimator.setInterpolator(new LinearInterpolator());
                spinAnimator.start();
            }
        } else {
            // stopped playing, so clean up spinner animation
            if (spinAnimator != null) {
                if (spinAnimator.isStarted()) {
                    spinAnimator.cancel();
                }
                spinAnimator = null;
            }
        }
        playPauseButton.setImageResource(playing ? Drawables.pauseIcon : Drawables.playIcon);
        playPauseButton.setContentDescription(getContext().getString(playing ? Strings.pauseDescription : Strings.playDescription));
        // The skip button is hidden while playing and shown while paused, and visibility is set
        // only when it differs from the current one.
        boolean gone = playing;
        if (skipButton.getVisibility() != (gone ? GONE : VISIBLE)) {
            skipButton.setVisibility(gone ? GONE : VISIBLE);
        }
    }
}
