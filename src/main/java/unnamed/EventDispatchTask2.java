/*
 * Captures a target and four event values when it is built and, when run, passes them unchanged to
 * target.handlePayload, so the call can be deferred to whatever executes the Runnable.
 */
package unnamed;

public final class EventDispatchTask2 implements Runnable {
    public final EventManager target;
    public final String name;
    public final String eventType;
    public final Object payload;
    public final long timestamp;

    public EventDispatchTask2(EventManager eventManager, String str, String str2, Object obj, long j) {
        this.target = eventManager;
        this.name = str;
        this.eventType = str2;
        this.payload = obj;
        this.timestamp = j;
    }

    @Override
    public final void run() {
        this.target.handlePayload(this.name, this.eventType, this.payload, this.timestamp);
    }
}
