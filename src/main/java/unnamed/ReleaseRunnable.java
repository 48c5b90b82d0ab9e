/*
 * A Runnable that calls release on the registry of the EventManager passed to its constructor.
 */
package unnamed;

public final class ReleaseRunnable implements Runnable {
    public final EventManager owner;

    public ReleaseRunnable(EventManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.registry.release();
    }
}
