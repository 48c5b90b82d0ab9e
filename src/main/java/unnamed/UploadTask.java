/*
 * Records one event with all inputs captured at construction. run prepares the event, records it
 * with the timestamp and isFirst, and calls FeatureCheck.check. Only when the followUpFlag config
 * is enabled does it also record a follow-up that pairs the event with otherEvent.
 */
package unnamed;

public final class UploadTask implements Runnable {
    public final EventManager manager;
    public final EventData event;
    public final long timestamp;
    public final boolean isFirst;
    public final EventData otherEvent;

    public UploadTask(EventManager manager, EventData event, long timestamp, boolean isFirst, EventData otherEvent) {
        this.manager = manager;
        this.event = event;
        this.timestamp = timestamp;
        this.isFirst = isFirst;
        this.otherEvent = otherEvent;
    }

    @Override
    public final void run() {
        this.manager.prepare(event);
        EventManager.record(manager, event, timestamp, false, isFirst);
        FeatureCheck.check();
        if (manager.service.config().isEnabled(null, DefaultsHolder.followUpFlag)) {
            EventManager.recordFollowUp(manager, event, otherEvent);
        }
    }
}
