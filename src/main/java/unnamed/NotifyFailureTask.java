/*
 * Delivers a failure to the owner's listener while holding the owner's lock. If a listener is set,
 * it receives failure.g(), checked non-null and cast to Exception; with no listener nothing
 * happens.
 */
package unnamed;

public final class NotifyFailureTask implements Runnable {

    public final FailureListenerEntry owner;
    public final ni3 failure;

    public NotifyFailureTask(FailureListenerEntry owner, ni3 failure) {
        this.owner = owner;
        this.failure = failure;
    }

    @Override
    public final void run() {
        synchronized (FailureListenerEntry.lockOf(this.owner)) {
            if (FailureListenerEntry.listenerOf(owner) != null) {
                FailureListenerEntry.listenerOf(owner).fail(
                        (Exception) Preconditions2.checkNotNull(failure.g()));
            }
        }
    }
}
