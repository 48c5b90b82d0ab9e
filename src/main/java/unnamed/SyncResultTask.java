/*
 * Looks up a configuration value for the owner's host identity and publishes it through a shared
 * AtomicReference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SyncResultTask implements Runnable {
    public final EventManager owner;
    public final AtomicReference result;

    public SyncResultTask(EventManager owner, AtomicReference result) {
        this.owner = owner;
        this.result = result;
    }

    public final void run() {
        AtomicReference lock = result;
        synchronized (lock) {
            try {
                result.set(owner.host.config().getValue(owner.host.identity().getId(), DefaultsHolder.SETTING));
            } finally {
                // Notifying in finally wakes a thread waiting on the reference's monitor even if
                // the lookup throws.
                lock.notify();
            }

        }
    }
}
