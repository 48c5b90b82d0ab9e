/*
 * Measures how long a screen stays engaged and logs the duration as an _e event carrying _et.
 * startTime marks the start of the current window, and lastTime marks where the previous reported
 * duration ended. recordEngagement reads and advances both fields, while start and reset set them.
 * Calls require the owner's thread, and recordEngagement also needs an initialized owner. The
 * timer callback is cancelled on each state change and rescheduled one hour ahead after every
 * recorded engagement.
 */
package unnamed;

import android.os.Bundle;

public final class EngagementTimer {

    public final EngagementOwner owner;
    public final CallbackBase timer;
    public long startTime;
    public long lastTime;

    public EngagementTimer(EngagementOwner owner) {
        this.owner = owner;
        this.timer = new EngagementCallback(this, owner.app);
        startTime = owner.app.clock().elapsed();
        lastTime = startTime;
    }

    public final void reset() {
        timer.cancel();
        lastTime = 0L;
        startTime = 0L;
    }

    public final void pause(long time) {
        timer.cancel();
    }

    public final void start(long time) {
        owner.checkOwnerThread();
        timer.cancel();
        startTime = time;
        lastTime = time;
    }

    public final boolean recordEngagement(boolean method, boolean last, long elapsed) {
        owner.checkOwnerThread();
        owner.requireInitialized();
        ExperimentFlags.ensureLoaded();
        boolean collected = owner.app.config().isFlagEnabled(null, DefaultsHolder.ENGAGEMENT_FLAG);
        if (collected) {
            if (owner.app.isCollectionEnabled()) {
                owner.app.prefs().lastEngagement.set(owner.app.clock().currentTime());
            }
        } else {
            owner.app.prefs().lastEngagement.set(owner.app.clock().currentTime());
        }
        long timeSinceStart = elapsed - startTime;
        // When method is false, less than 1000 ms since startTime skips the event. For example,
        // elapsed 1500 with startTime 800 gives 700 ms, so it returns false and leaves both times
        // unchanged.
        if (!method && timeSinceStart < 1000L) {
            owner.app.logger().info().log("Screen exposed for less than 1000 ms. Event not sent. time", timeSinceStart);
            return false;
        } else {
            // When last is false, the duration is measured from lastTime instead: lastTime 2000
            // and elapsed 5000 report 3000 and move lastTime to 5000. When last is true, no event
            // is logged, but startTime still advances.
            if (!last) {
                timeSinceStart = elapsed - lastTime;
                lastTime = elapsed;
            }
            owner.app.logger().info().log("Recording user engagement, ms", timeSinceStart);
            Bundle params = new Bundle();
            params.putLong("_et", timeSinceStart);
            ConditionalPropertiesConverter.apply(owner.app.helper().attributes(!owner.app.config().isDebugEnabled()), params, true);
            if (!last) {
                owner.app.events().logEvent("auto", "_e", params);
            }
            startTime = elapsed;
            timer.cancel();
            timer.schedule(3600000L);
            return true;
        }
    }
}
