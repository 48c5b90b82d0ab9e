/*
 * Drives per-frame animation callbacks on one thread: a thread-local singleton keeps a list of
 * callbacks, and while it is non-empty each Choreographer frame runs doAnimationFrame and posts
 * the next frame. Removal only nulls a list slot and sets needsCleanup, and the nulls are dropped
 * after the whole frame loop, so indices stay stable during iteration. A callback added with a
 * delay is skipped on each frame until its stored uptime has passed.
 */
package unnamed;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

public class AnimationHandler {
    public static final ThreadLocal<AnimationHandler> instanceHolder = new ThreadLocal<>();
    public boolean needsCleanup = false;
    // uptime until which a delayed callback is skipped
    public final UriMap<AnimationFrameCallback, Long> helper = new UriMap<>();
    public final ArrayList<AnimationFrameCallback> callbacks = new ArrayList<>();
    public final FrameRunner frameRunner = new FrameRunner();
    public long lastFrameTime = 0;
    public FrameScheduler scheduler;

    public interface AnimationFrameCallback {
        boolean doAnimationFrame(long frameTime);
    }

    public static abstract class FrameScheduler {
        public final FrameRunner runner;

        public FrameScheduler(FrameRunner runner) {
            this.runner = runner;
        }

        public abstract void schedule();
    }

    public class FrameRunner {
        public void runFrame() {
            AnimationHandler.this.lastFrameTime = SystemClock.uptimeMillis();
            AnimationHandler animationHandler = AnimationHandler.this;
            animationHandler.doAnimationFrame(animationHandler.lastFrameTime);
            // Another frame is requested only while callbacks remain, so the loop stops once all
            // are removed and cleaned up.
            if (AnimationHandler.this.callbacks.size() > 0) {
                AnimationHandler.this.getScheduler().schedule();
            }
        }
    }

    public static class ChoreographerScheduler extends FrameScheduler {
        public final Choreographer choreographer;
        public final Choreographer.FrameCallback frameCallback;

        public ChoreographerScheduler(FrameRunner frameRunner) {
            super(frameRunner);
            this.choreographer = Choreographer.getInstance();
            this.frameCallback = new Choreographer.FrameCallback() {
                @Override // android.view.Choreographer.FrameCallback
                public void doFrame(long frameTimeNanos) {
                    ChoreographerScheduler.this.runner.runFrame();
                }
            };
        }

        @Override // unnamed.AnimationHandler.FrameScheduler
        public void schedule() {
            this.choreographer.postFrameCallback(this.frameCallback);
        }
    }

    public static AnimationHandler getInstance() {
        // Each thread gets its own handler, and the scheduler takes the Choreographer of the
        // thread that first calls getScheduler.
        ThreadLocal<AnimationHandler> threadLocal = instanceHolder;
        if (threadLocal.get() == null) {
            threadLocal.set(new AnimationHandler());
        }
        return threadLocal.get();
    }

    public void doAnimationFrame(long frameTime) {
        long spuptimeMillis = SystemClock.uptimeMillis();
        // size is re-read on every pass, so callbacks added during the frame also run in it;
        // removed ones are null and skipped.
        for (int idx = 0; idx < this.callbacks.size(); ++idx) {
            AnimationFrameCallback callback = (AnimationFrameCallback) this.callbacks.get(idx);
            if (callback != null && isCallbackReady(callback, spuptimeMillis)) {
                callback.doAnimationFrame(frameTime);
            }
        }
        cleanUpCallbacks();
    }

    public void addCallback(AnimationFrameCallback callback, long delay) {
        // A frame is requested only when going from empty to non-empty, since a running loop
        // already reschedules itself from runFrame.
        if (this.callbacks.size() == 0) {
            getScheduler().schedule();
        }
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
        // A delay of 0 or less stores nothing, so the callback is ready on the next frame.
        // Example: delay 100 at uptime 1000 stores 1100.
        if (delay > 0) {
            this.helper.put(callback, Long.valueOf(SystemClock.uptimeMillis() + delay));
        }
    }

    public void removeCallback(AnimationFrameCallback callback) {
        this.helper.remove(callback);
        int id = this.callbacks.indexOf(callback);
        if (id >= 0) {
            this.callbacks.set(id, null);
            this.needsCleanup = true;
        }
    }

    public FrameScheduler getScheduler() {
        if (this.scheduler == null) {
            this.scheduler = new ChoreographerScheduler(this.frameRunner);
        }
        return this.scheduler;
    }

    public final void cleanUpCallbacks() {
        if (this.needsCleanup) {
            for (int i = this.callbacks.size() - 1; i >= 0; i--) {
                if (this.callbacks.get(i) == null) {
                    this.callbacks.remove(i);
                }
            }
            this.needsCleanup = false;
        }
    }

    /**
     * True when no delay is stored or the stored uptime is strictly below currentTime, and a
     * passed entry is removed. With 1100 stored, uptime 1100 is not ready and 1101 is.
     */
    public final boolean isCallbackReady(AnimationFrameCallback callback, long currentTime) {
        boolean isReady = true;
        Long delayTime = this.helper.get(callback);
        if (delayTime != null) {
            if (delayTime.longValue() < currentTime) {
                this.helper.remove(callback);
            } else {
                isReady = false;
            }
        }
        return isReady;
    }
}
