/*
 * One-shot supplier slot that starts out holding the EMPTY_PROVIDER sentinel. get forwards to
 * whatever delegate is current, so before setDelegate it returns null. connect gives a callback
 * the real delegate at once if one is set, and otherwise chains the callback onto listener.
 * setDelegate installs the delegate once and runs that chain, so each waiting callback receives it
 * exactly once.
 */
package unnamed;

public class DelegatingProvider implements DeferredSupplier, DeferredConnector {
    public static final Callback NO_OP_LISTENER = new Callback() {
        @Override
        public final void onProvided(DeferredSupplier deferredSupplier) {
        }
    };
    public static final DeferredSupplier EMPTY_PROVIDER = new DeferredSupplier() {
        @Override
        public final Object get() {
            return null;
        }
    };
    /**
     * Volatile so that connect and setDelegate can make their fast checks without the lock.
     */
    public volatile DeferredSupplier delegate;
    /**
     * Head of the chain of waiting callbacks; it is set to null once setDelegate has run.
     */
    public Callback listener;

    public DelegatingProvider(Callback callback, DeferredSupplier deferredSupplier) {
        this.listener = callback;
        this.delegate = deferredSupplier;
    }

    public static DelegatingProvider createEmpty() {
        return new DelegatingProvider(NO_OP_LISTENER, EMPTY_PROVIDER);
    }

    public static DelegatingProvider ofDelegate(DeferredSupplier deferredSupplier) {
        return new DelegatingProvider(null, deferredSupplier);
    }

    @Override
    public void connect(Callback callback) {
        DeferredSupplier current = this.delegate;
        // Fast path: a delegate is already set, so no locking or queuing is needed.
        if (current != EMPTY_PROVIDER) {
            callback.onProvided(current);
            return;
        }
        DeferredSupplier deferredSupplier;
        synchronized (this) {
            // Read again under the lock, because setDelegate may have installed a delegate after
            // the unlocked check.
            deferredSupplier = this.delegate;
            if (deferredSupplier == EMPTY_PROVIDER) {
                final Callback callback2 = this.listener;
                // The new wrapper calls the earlier chain first, so callbacks fire in the order
                // they were registered.
                this.listener = new Callback() {
                    @Override
                    public final void onProvided(DeferredSupplier deferredSupplier2) {
                        callback2.onProvided(deferredSupplier2);
                        callback.onProvided(deferredSupplier2);
                    }
                };
                // Null marks the callback as queued, so it must not be invoked here.
                deferredSupplier = null;
            }
        }
        // A non-null value here means the delegate arrived between the two checks. The callback
        // then runs outside the lock.
        if (deferredSupplier != null) {
            callback.onProvided(deferredSupplier);
        }
    }

    /**
     * Allowed only while the sentinel is still in place; a second call goes to Exceptions.fail.
     * The listener is taken and the delegate set in one locked step, so no connect call can queue
     * onto a chain that has already fired.
     */
    public void setDelegate(DeferredSupplier deferredSupplier) {
        Callback callback;
        if (this.delegate != EMPTY_PROVIDER) {
            Exceptions.fail("provide() can be called only once.");
            return;
        }
        synchronized (this) {
            callback = this.listener;
            this.listener = null;
            this.delegate = deferredSupplier;
        }
        // The whole chain runs outside the lock.
        callback.onProvided(deferredSupplier);
    }

    @Override
    public Object get() {
        return this.delegate.get();
    }
}
