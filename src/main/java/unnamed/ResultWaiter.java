/*
 * Runnable that reads one configuration setting for the app's id into a shared AtomicReference,
 * then wakes a thread waiting on that reference's monitor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultWaiter implements Runnable {
    public final EventManager host;
    public final AtomicReference result;

    public ResultWaiter(EventManager host, AtomicReference result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public final void run() {
        synchronized (this.result) {
            try {
                this.result.set(this.host.app.getConfig().getSetting(this.host.app.getIdProvider().getAppId(),
                        DefaultsHolder.REQUESTED_SETTING));
            } finally {
                // Placed in finally so a thread waiting on result is woken even when the lookup
                // throws.
                this.result.notify();
            }
        }
    }
}
