/*
 * Runs on another thread to fetch a setting for the host's identity key, stores it in the shared
 * reference, and wakes a thread waiting on that reference's monitor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResultRunnable implements Runnable {
    public final EventManager source;
    public final AtomicReference resultRef;

    public BlockingResultRunnable(EventManager source, AtomicReference resultRef) {
       this.source = source;
        this.resultRef = resultRef;
    }

    @Override
    public final void run() {
        synchronized(resultRef) {
            try {
                Object result = source.host.getConfig().getValue(source.host.getIdentity().getKey(), DefaultsHolder.SETTING);
                resultRef.set(result);
            } finally {
                // The notify sits in finally so a waiter wakes even if the lookup throws, in which
                // case the reference is never set.
                resultRef.notify();
            }

        }

    }
}
