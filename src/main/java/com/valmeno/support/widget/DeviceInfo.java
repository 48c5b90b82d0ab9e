package com.valmeno.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeno.support.utils.ActivityUtils;

/**
 * The fullscreen video player's container and controls. The video view is its first child; above
 * it lie a toolbar (title and, where the page allows it, a speed button) that a tap shows or
 * hides, and the gestures: a horizontal drag seeks, a vertical drag changes the volume on the
 * right half and the brightness on the left half, and a long press plays at double speed until
 * the finger lifts. The page's video is reached through the ControllerCallback. In picture in
 * picture, controls and gestures are off.
 */
public class DeviceInfo extends FrameLayout {

    public interface ControllerCallback {
        void getState(ValueCallback<Integer> callback);

        void seek(int distance);

        void setRate(float rate);

        float getRate();

        Object getCurrent();

        Runnable hold(float current, float original);

        float getDuration();
    }

    public static final float[] RATES = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    public static final float HOLD_RATE = 2f;

    public final LinearLayout toolbar;
    public final TextView titleView;
    public final TextView speedView;
    public final GestureDetector gestureDetector;
    public ControllerCallback controllerCallback;
    public boolean volumeGestureEnabled;
    public boolean brightnessGestureEnabled;
    public boolean progressGestureEnabled;
    public boolean toolbarEnabled;
    public boolean speedAdjustable;
    public boolean pipShowing;
    public int systemOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * 0 while no drag is under way, 1 seeking, 2 volume, 3 brightness.
     */
    public int dragMode;
    public float dragStartVolume;
    public float dragStartBrightness;
    public int seekSeconds;
    public Runnable holdRelease;
    /**
     * The window brightness before the first brightness drag, restored when the player leaves.
     */
    public Float savedBrightness;

    public DeviceInfo(Context context) {
        super(context);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        toolbar = new LinearLayout(context);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(0x80000000);
        toolbar.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        toolbar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        speedView = new TextView(context);
        speedView.setTextColor(Color.WHITE);
        speedView.setPadding(padding, 0, 0, 0);
        speedView.setOnClickListener(v -> nextRate());
        toolbar.addView(speedView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        toolbar.setVisibility(GONE);
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
        gestureDetector = new GestureDetector(context, new Gestures());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setControllerCallback(ControllerCallback callback) {
        if (callback == null) {
            releaseHold();
        }
        this.controllerCallback = callback;
        updateSpeedView();
    }

    public void setVolumeGestureEnabled(boolean enabled) {
        this.volumeGestureEnabled = enabled;
    }

    public void setBrightnessGestureEnabled(boolean enabled) {
        this.brightnessGestureEnabled = enabled;
    }

    public void setProgressGestureEnabled(boolean enabled) {
        this.progressGestureEnabled = enabled;
    }

    public void setToolbarEnabled(boolean enabled) {
        this.toolbarEnabled = enabled;
        if (!enabled) {
            toolbar.setVisibility(GONE);
        }
    }

    public void setSpeedAdjustable(boolean adjustable) {
        this.speedAdjustable = adjustable;
        updateSpeedView();
    }

    /**
     * The orientation the activity had before fullscreen; a square video keeps it.
     */
    public void setSystemOrientation(int orientation) {
        this.systemOrientation = orientation;
    }

    /**
     * Turns the screen to suit the video: landscape for a wide one, portrait for a tall one.
     */
    public void setAspectRatio(int width, int height) {
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity == null || pipShowing) {
            return;
        }
        int orientation = width > height ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : width < height ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : systemOrientation;
        activity.setRequestedOrientation(orientation);
    }

    public boolean isPipShowing() {
        return pipShowing;
    }

    public void setInPipMode(boolean inPip) {
        this.pipShowing = inPip;
        if (inPip) {
            toolbar.setVisibility(GONE);
            releaseHold();
            dragMode = 0;
        }
    }

    public final void updateSpeedView() {
        boolean shown = speedAdjustable && controllerCallback != null;
        speedView.setVisibility(shown ? VISIBLE : GONE);
        if (shown) {
            speedView.setText(controllerCallback.getRate() + "x");
        }
    }

    /**
     * Moves to the next rate of RATES after the current one, from the last back to the first.
     */
    public final void nextRate() {
        if (controllerCallback == null) {
            return;
        }
        float rate = controllerCallback.getRate();
        float next = RATES[0];
        for (float candidate : RATES) {
            if (candidate > rate) {
                next = candidate;
                break;
            }
        }
        controllerCallback.setRate(next);
        speedView.setText(next + "x");
    }

    public final void releaseHold() {
        if (holdRelease != null) {
            holdRelease.run();
            holdRelease = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The video view gets no touches of its own: every gesture is the player's, except taps on
        // the shown toolbar.
        boolean onToolbar = toolbar.getVisibility() == VISIBLE && ev.getY() < toolbar.getBottom();
        return !pipShowing && !onToolbar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pipShowing) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragMode == 1 && seekSeconds != 0 && controllerCallback != null) {
                controllerCallback.seek(seekSeconds);
            }
            dragMode = 0;
            seekSeconds = 0;
            releaseHold();
        }
        return true;
    }

    public final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (toolbarEnabled) {
                toolbar.setVisibility(toolbar.getVisibility() == VISIBLE ? GONE : VISIBLE);
                updateSpeedView();
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (controllerCallback != null && dragMode == 0 && holdRelease == null) {
                holdRelease = controllerCallback.hold(HOLD_RATE, controllerCallback.getRate());
            }
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
            if (down == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            float dx = e.getX() - down.getX();
            float dy = e.getY() - down.getY();
            if (dragMode == 0) {
                if (Math.abs(dx) > Math.abs(dy)) {
                    dragMode = progressGestureEnabled && controllerCallback != null ? 1 : -1;
                } else if (down.getX() > getWidth() / 2f) {
                    dragMode = volumeGestureEnabled ? 2 : -1;
                    dragStartVolume = currentVolume();
                } else {
                    dragMode = brightnessGestureEnabled ? 3 : -1;
                    dragStartBrightness = currentBrightness();
                }
            }
            if (dragMode == 1) {
                // A drag across the whole width covers 100 seconds, never past the video's end.
                seekSeconds = Math.round(dx / getWidth() * 100);
                float duration = controllerCallback.getDuration();
                if (duration > 0) {
                    seekSeconds = (int) Math.max(-duration, Math.min(duration, seekSeconds));
                }
            } else if (dragMode == 2) {
                setVolume(dragStartVolume - dy / getHeight());
            } else if (dragMode == 3) {
                setBrightness(dragStartBrightness - dy / getHeight());
            }
            return true;
        }
    }

    public final float currentVolume() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max == 0 ? 0 : audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    public final void setVolume(float fraction) {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(Math.max(0f, Math.min(1f, fraction)) * max), 0);
    }

    public final float currentBrightness() {
        Activity activity = ActivityUtils.getActivity(getContext());
        float brightness = activity == null ? -1 : activity.getWindow().getAttributes().screenBrightness;
        return brightness < 0 ? 0.5f : brightness;
    }

    public final void setBrightness(float fraction) {
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        if (savedBrightness == null) {
            savedBrightness = attributes.screenBrightness;
        }
        attributes.screenBrightness = Math.max(0.01f, Math.min(1f, fraction));
        activity.getWindow().setAttributes(attributes);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseHold();
        Activity activity = ActivityUtils.getActivity(getContext());
        if (activity != null && savedBrightness != null) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.screenBrightness = savedBrightness;
            activity.getWindow().setAttributes(attributes);
            savedBrightness = null;
        }
        super.onDetachedFromWindow();
    }
}
