/*
 * A Runnable that replays an event into an EventManager. It records the event, updates the last
 * event time, and logs the event with the stored delay and force flag; it logs the secondary event
 * only when the deferred-event config flag is enabled.
 */
package unnamed;

public final class DeferredSetupTask implements Runnable {
    public final long delayMillis;
    public final long timestamp;
    public final EventRecord2 event;
    public final EventManager store;
    public final EventRecord2 secondaryEvent;
    public final boolean forceUpdate;

    public DeferredSetupTask(EventManager eventManager, EventRecord2 event, long createTime, long delayMillis, boolean setup, EventRecord2 event2) {
        this.store = eventManager;
        this.event = event;
        this.timestamp = createTime;
        this.delayMillis = delayMillis;
        this.forceUpdate = setup;
        this.secondaryEvent = event2;
    }

    @Override
    public final void run() {
        store.recordEvent(this.event);
        store.setLastEventTime(this.timestamp, false);
        EventManager.logEvent(store, event, delayMillis, true, forceUpdate);
        FeatureFlags.check();
        if (store.host.getConfig().isEnabled(null, DefaultsHolder.deferredEventFlag)) {
            EventManager.logSecondaryEvent(store, event, secondaryEvent);
        }
    }

}
