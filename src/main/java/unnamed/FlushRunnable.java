/*
 * Runnable that flushes the owner's target while holding the lock returned by lockOf, and does
 * nothing when the owner has no target; the null check and the flush happen under the same lock.
 */
package unnamed;

public final class FlushRunnable implements Runnable {

    public final FlushController owner;

    public FlushRunnable(FlushController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (FlushController.lockOf(owner)) {
            if (FlushController.targetOf(owner) != null) {
                FlushController.targetOf(owner).flush();
            }
        }
    }
}
