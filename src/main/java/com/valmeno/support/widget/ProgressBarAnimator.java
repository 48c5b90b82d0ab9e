/*
 * Animates a ProgressBar toward requested values, showing the bar when work starts and fading it
 * out when it completes. setProgress and setProgressAnimated scale the input by 10 and decide
 * whether the bar is visible. animateProgress then replaces any running animator with one of three
 * moves: a creep toward 80%, a quick jump to the goal followed by a creep, or a linear move above
 * 80%. When the goal reaches max, the bar fills and fades out instead.
 */
package com.valmeno.support.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class ProgressBarAnimator {
    public ValueAnimator animator;
    /**
     * max is the bar's original max times 10, and threshold is 80% of it: an original max of 100
     * gives 1000 and 800.
     */
    public final int max, threshold;
    public final ProgressBar progressBar;
    /**
     * 0 means hidden and idle, and 1 means shown. Only the end of the finish animation sets it
     * back to 0.
     */
    public int state;

    public ProgressBarAnimator(ProgressBar progressBar) {
        if (progressBar == null) {
            throw new NullPointerException("progressBar can not be null");
        }
        progressBar.setVisibility(View.GONE);
        this.progressBar = progressBar;
        this.state = 0;
        this.max = progressBar.getMax() * 10;
        progressBar.setMax(max);
        this.threshold = (max / 10) * 8;
    }

    public final void animateProgress(int goal, final int current, boolean forceFast) {
        // Small steps are ignored so a running animation keeps going. With max 1000, a goal less
        // than 125 away from current is dropped, unless it completes the bar or the bar is at 0.
        if (goal >= max || current == 0 || Math.abs(goal - current) >= (max / 8)) {
            // Listeners are removed before cancelling because cancel still fires onAnimationEnd,
            // which for a finish animation would hide the bar and reset state.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
                progressBar.setAlpha(1);
            }

            animator = ValueAnimator.ofFloat(0, 1);
            long duration = Math.abs(current - goal);
            if (goal < threshold) {
                // When the goal is not above what is shown, the bar does not go back. Instead it
                // eases from current up to threshold at 30 ms per unit, ignoring the goal: from
                // 500 with threshold 800 this takes 9000 ms, and an animated value of 0.5 shows
                // 575.
                if (!forceFast && current >= goal) {
                    // slow
                    duration = Math.max(0, threshold - current) * 30;
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            progressBar.setProgress((int) (current + Math.pow(value, 2.0) * Math.max(0, threshold - current)));
                        }
                    });
                } else {
                    // fast
                    duration += (Math.abs(threshold - goal) * 30);
                    // speed says how many times sooner than the whole animation the goal is
                    // reached. For example, current 100, goal 300 and threshold 800 give 15200 ms
                    // and a speed of 76. The goal is hit at value 1/76, and the remaining 500
                    // units are added linearly to reach 800 at the end.
                    final float speed = (float) duration / Math.abs(current - goal);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            progressBar.setProgress((int) (current + (goal - current) * Math.min(speed * value, 1.f) +
                                    (Math.abs(threshold - goal) * value)));
                        }
                    });
                }
            } else if (goal < max) {
                // Between threshold and max the bar moves linearly, at 1 ms per unit.
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        progressBar.setProgress((int) (current + (goal - current) * value));
                    }
                });
            } else {
                // finish
                duration /= 2;
                // Fills to max while alpha falls to 0, over half the usual duration: going from
                // 900 to a max of 1000 takes 50 ms.
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        progressBar.setProgress((int) (current + (max - current) * value));
                        progressBar.setAlpha(1 - value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Resetting progress and state lets the next setProgress below max show
                        // the bar again from zero.
                        progressBar.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                        ProgressBarAnimator.this.state = 0;
                    }
                });
            }
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(duration);
            animator.start();
        }
    }

    public void setProgress(int progress) {
        setProgressAnimated(progress, false);
    }

    public void setProgressAnimated(int progress, boolean forceFast) {
        // Callers use the bar's original scale; multiplying by 10 maps the value into the finer
        // internal range.
        progress *= 10;
        // A value at or above max while idle is ignored, so a completion call with nothing shown
        // does nothing.
        if (state == 0 && progress < max) {
            progressBar.setAlpha(1);
            progressBar.setVisibility(View.VISIBLE);
            state = 1;
        }
        if (state != 0) {
            // Animates from what the bar shows now, which may be partway through an animation.
            animateProgress(progress, progressBar.getProgress(), forceFast);
        }
    }
}
