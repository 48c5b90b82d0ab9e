/*
 * Applies an EventUpdate to an EventStore through insertOrUpdate and then calls persist, so the
 * saved state already includes that update.
 */
package unnamed;

public final class PostDispatchTask implements Runnable {
    public final EventStore store;
    public final EventUpdate update;

    public PostDispatchTask(EventStore store, EventUpdate eventUpdate) {
        this.store = store;
        this.update = eventUpdate;
    }

    @Override
    public final void run() {
        EventStore.insertOrUpdate(this.store, this.update);
        this.store.persist();
    }
}
