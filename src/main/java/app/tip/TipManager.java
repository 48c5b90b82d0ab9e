package app.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;

import logging.Logger;

/**
 * Main-looper handler holding at most one tip. Message 1 shows the held tip and message 16 hides
 * it.
 */
public class TipManager extends Handler {
    public TipView tip;
    public static volatile TipManager instance;

    public TipManager() {
        super(Looper.getMainLooper());
    }

    /**
     * Lazy singleton using double-checked locking; the volatile field makes the assigned instance
     * visible to other threads.
     */
    public static TipManager getInstance() {
        if (instance == null) {
            synchronized (TipManager.class) {
                if (instance == null) {
                    instance = new TipManager();
                }
            }
        }
        return instance;
    }

    public void show(TipView aTip) {
        // Dropping pending show and timed-hide messages before hide(false) stops an earlier timer
        // from hiding the new tip.
        removeMessages(1);
        removeMessages(16);
        hide(false);
        if (aTip == null || aTip.isInvalid() || aTip.isShowing()) return;
        tip = aTip;
        // Showing goes through the main looper; show itself must be called on the main thread,
        // since hide(false) above removes the old tip's view at once.
        sendMessage(obtainMessage(1));
    }

    public final void showTip() {
        if (tip == null || tip.isInvalid() || tip.isShowing()) return;
        ViewGroup parent = tip.getParent();
        View view = tip.getView();
        try {
            // If adding fails, the error is logged and the hide timer is still scheduled.
            parent.addView(view);
            showFadeIn(view);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 30);
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Message 16 hides the tip once its duration has passed.
        sendMessageDelayed(obtainMessage(16), tip.getDuration());
    }

    public static AnimatorSet showFadeIn(View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", 20f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(translateY);
        animatorSet.setDuration(180);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
        return animatorSet;
    }

    public static AnimatorSet fadeOut(View target, final Runnable fadeRunnable) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 0f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", 20f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(translateY);
        animatorSet.setDuration(180);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is removed only after the fade ends, so it stays visible while
                // animating.
                fadeRunnable.run();
            }
        });
        animatorSet.start();
        return animatorSet;
    }

    public void hide(boolean anim) {
        if (tip == null || tip.isInvalid()) return;
        ViewGroup parent = tip.getParent();
        View view = tip.getView();
        // Tips not on screen, or hidden without animation, are removed at once.
        if (tip.isShowing() && anim) {
            fadeOut(view, new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            });
        } else parent.removeView(view);
        // The cancel fires immediately, before the fade ends. Clearing tip makes later hide calls
        // and timer messages do nothing.
        tip.notifyCancel();
        tip = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                showTip();
                break;
            case 16:
                hide(true);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
