/*
 * Reads a value from the holder's service storage under its identity key, with
 * DefaultsHolder.DEFAULT_CONFIG as the default, and stores it in a shared AtomicReference. Notify
 * runs in finally while the reference's monitor is held, so a thread waiting on that reference
 * wakes even when the read throws.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResultTask implements Runnable {

    public final EventManager holder;
    public final AtomicReference result;

    public BlockingResultTask(EventManager holder,
                       AtomicReference result) {
        this.holder = holder;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (this.result) {
            try {
                this.result.set(this.holder.service.getStorage()
                        .read(this.holder
                                .service
                                .getIdentity().getKey(), DefaultsHolder.DEFAULT_CONFIG));
            } finally {
                result.notify();
            }
        }
    }
}
