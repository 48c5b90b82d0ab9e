/*
 * Runs the work for the app moving to the background, using the start and end times held by the
 * wrapped PostRunnable. It flushes the service and marks the background state in prefs and on the
 * service. Unless config is disabled, it then hands the end time to the collector. Finally it
 * resets measurements and logs the start time.
 */
package unnamed;

import android.os.Bundle;

public final class AppBackgroundTask implements Runnable {

    public final PostRunnable state;

    public AppBackgroundTask(PostRunnable state) {
        this.state = state;
    }

    @Override
    public final void run() {
        PostRunnable task = this.state;
        PostOwner owner = task.owner;
        long startMillis = task.startMillis;
        long endMillis = task.endMillis;
        owner.service.flush();
        owner.service.app.getLogger().info().log("Application going to the background");
        owner.service.app.getPrefs().backgroundFlag.set(true);
        owner.service.setAppInBackground(true);
        if (!owner.service.app.getConfig().isDisabled()) {
            owner.service.collector.drop(endMillis);
            owner.service.collector.record(false, false, endMillis);
        }

        MeasurementReset.reset();
        // A null key with a default holder value picks the output: a debug line or an event, never
        // both.
        boolean logTimestamp = owner.service.app.getConfig().getBoolean((String) null, DefaultsHolder.backgroundTimestampLogging);
        EventService service = owner.service;
        if (logTimestamp) {
            service.app.getLogger().debug().logWithArg("Application backgrounded at: timestamp_millis", startMillis);
        } else {
            EventRecorder events = service.app.getEvents();
            Bundle params = new Bundle();
            events.logEvent("auto", "_ab", startMillis, params);
        }

    }
}
