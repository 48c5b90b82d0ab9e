/*
 * Defers one load call: run hands resultRef, name and value to loadInto on the service client of
 * the host's owner, with null as the second argument.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class RunnableTask implements Runnable {
    public final EventManager host;
    public final AtomicReference resultRef;
    public final String name;
    public final String value;

    /**
     * The third string argument is not stored.
     */
    public RunnableTask(final EventManager eventManager, final AtomicReference resultRef, final String ignored, final String name,
                        final String value) {
        this.host = eventManager;
        this.resultRef = resultRef;
        this.name = name;
        this.value = value;
    }

    @Override
    public final void run() {
        this.host.owner.serviceClient().loadInto(this.resultRef, null, this.name, this.value);
    }
}
