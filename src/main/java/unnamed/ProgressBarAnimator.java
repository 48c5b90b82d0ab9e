/*
 * Animates a ProgressBar toward each new value instead of jumping. Both the bar's maximum and
 * every incoming value are multiplied by 10 for finer steps. setProgressAnimated shows the bar on
 * its first value below the maximum and calls animateProgress. That method cancels any running
 * animator and picks one of three curves: below the 80% threshold the bar keeps creeping toward
 * the threshold, between threshold and maximum it moves straight to the target, and at the maximum
 * it fills, fades out, then hides and resets. The state field links the two methods: 0 means
 * hidden, 1 means shown.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class ProgressBarAnimator
{
    /**
     * Only one animator is live at a time; each call to animateProgress replaces it.
     */
    public ValueAnimator animator;
    public final ProgressBar progressBar;
    public final int threshold;
    public final int maxProgress;
    public int state;
    
    public ProgressBarAnimator(final ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            this.progressBar = progressBar;
            this.state = 0;
            // A bar with maximum 100 becomes 1000, giving a threshold of 800.
            this.maxProgress = progressBar.getMax() * 10;
            progressBar.setMax(this.maxProgress);
            // Point at 80% of the bar that slow forward animations head for
            this.threshold = this.maxProgress / 10 * 8;
            return;
        }
        NullChecks.throwNullPointer("progressBar can not be null");
        throw null;
    }

    /**
     * These static accessors are how the anonymous listeners below read and write the animator's
     * fields.
     */
    public static int getThreshold(final ProgressBarAnimator progressAnimator) {
        return progressAnimator.threshold;
    }

    public static ProgressBar getProgressBar(final ProgressBarAnimator progressAnimator) {
        return progressAnimator.progressBar;
    }

    public static int getMaxProgress(final ProgressBarAnimator progressAnimator) {
        return progressAnimator.maxProgress;
    }

    public static int setState(final ProgressBarAnimator progressAnimator, final int state) {
        progressAnimator.state = state;
        return state;
    }
    
    public final void animateProgress(final int target, final int current, final boolean force) {
        // Small steps below the maximum are not worth a new animation
        if (target < this.maxProgress && current != 0 && Math.abs(target - current) < this.maxProgress / 8) {
            return;
        }
        final ValueAnimator animator = this.animator;
        if (animator != null) {
            // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
            // otherwise hide the bar and reset state; alpha is restored in case a fade was cut
            // off.
            animator.removeAllListeners();
            this.animator.cancel();
            this.progressBar.setAlpha(1.0f);
        }
        this.animator = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f });
        // One millisecond per scaled unit of distance.
        long duration = Math.abs(current - target);
        final int threshold = this.threshold;
        ValueAnimator.AnimatorUpdateListener updateListener;
        if (target < threshold) {
            if (force || current < target) {
                // Example with threshold 800: current 200, target 400 gives duration 200, total
                // 400*30+200 = 12200 and factor 61, so the target is reached at fraction 1/61 and
                // the last term carries the bar on to 800 by the end.
                final long totalDuration = Math.abs(threshold - target) * 30 + duration;
                final float factor = totalDuration / (float)duration;
                updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        final float fraction = (float)valueAnimator.getAnimatedValue();
                        ProgressBarAnimator.getProgressBar(ProgressBarAnimator.this).setProgress((int)(current + (target - current) * Math.min(factor * fraction, 1.0f) + fraction * Math.abs(ProgressBarAnimator.getThreshold(ProgressBarAnimator.this) - target)));
                    }
                };
                duration = totalDuration;
            }
            else {
                // When not forced and the bar is already at or past the target, the target is
                // ignored and the bar eases from current toward the threshold with a squared
                // curve; from 500 that is 9000 ms with progress 500 plus the squared fraction
                // times 300.
                duration = Math.max(0, threshold - current) * 30;
                updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        ProgressBarAnimator.getProgressBar(ProgressBarAnimator.this).setProgress((int)(current + Math.pow((float)valueAnimator.getAnimatedValue(), 2.0) * Math.max(0, ProgressBarAnimator.getThreshold(ProgressBarAnimator.this) - current)));
                    }
                };
            }
        }
        else if (target < this.maxProgress) {
            // Between threshold and maximum the bar moves linearly in the animated fraction from
            // current to target over the distance in milliseconds.
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    ProgressBarAnimator.getProgressBar(ProgressBarAnimator.this).setProgress((int)(current + (float)valueAnimator.getAnimatedValue() * (target - current)));
                }
            };
        }
        else {
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    final float fraction = (float)valueAnimator.getAnimatedValue();
                    ProgressBarAnimator.getProgressBar(ProgressBarAnimator.this).setProgress((int)(current + (ProgressBarAnimator.getMaxProgress(ProgressBarAnimator.this) - current) * fraction));
                    ProgressBarAnimator.getProgressBar(ProgressBarAnimator.this).setAlpha(1.0f - fraction);
                }
            };
            // The finishing run takes half the distance time, so from 800 to 1000 it lasts 100 ms
            // while alpha fades to 0.
            duration /= 2L;
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    // Hiding, zeroing progress and resetting state to 0 lets the next value below
                    // the maximum show the bar again.
                    ProgressBarAnimator.getProgressBar(ProgressBarAnimator.this).setVisibility(8);
                    ProgressBarAnimator.getProgressBar(ProgressBarAnimator.this).setProgress(0);
                    ProgressBarAnimator.setState(ProgressBarAnimator.this, 0);
                }
            });
        }
        final ValueAnimator animator2 = this.animator;
        animator2.addUpdateListener(updateListener);
        // The decelerate interpolator shapes the fraction every listener above receives, on top of
        // its own curve.
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.setDuration(duration);
        animator2.start();
    }
    
    public void setProgress(final int progress) {
        this.setProgressAnimated(progress, false);
    }
    
    public void setProgressAnimated(final int progress, final boolean force) {
        // Scaled to match maxProgress, so 50 becomes 500.
        final int scaled = progress * 10;
        int state = this.state;
        // While hidden, a value at or above the maximum is ignored, so a load that is already
        // complete never shows the bar.
        if (state == 0 && scaled < this.maxProgress) {
            this.progressBar.setAlpha(1.0f);
            this.progressBar.setVisibility(View.VISIBLE);
            state = 1;
            this.state = 1;
        }
        // Also covers a bar that is already visible, which is how a value at the maximum reaches
        // the finishing animation.
        if (state != 0) {
            this.animateProgress(scaled, this.progressBar.getProgress(), force);
        }
    }
}
