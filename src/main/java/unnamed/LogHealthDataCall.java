/*
 * A queued remote call that logs a health event on ScreenTrackerService. It stores the connector,
 * event name and payload when built, and execute later looks up the connector's service, requires
 * it to be non-null, and sends the call.
 */
package unnamed;

import android.os.RemoteException;

public final class LogHealthDataCall extends ServiceTask {

    public final ServiceConnector connector;
    public final Object payload;
    public final String eventName;

    /**
     * Constructor for LogHealthDataCall.
     * @param connector the ServiceConnector instance
     * @param dontEstablish not used; the task is always created with {@code false}
     * @param level not used
     * @param eventName the name of the event
     * @param payload the payload to be logged
     * @param extra1 not used
     * @param extra2 not used
     */
    public LogHealthDataCall(ServiceConnector connector, boolean dontEstablish, int level, String eventName, Object payload, Object extra1, Object extra2) {
        // Call the super constructor of ServiceTask.
        super(connector, false);
        // These fields are kept only so that execute can use them later. The constructor's level
        // argument is discarded, because execute always sends 5, and it passes two wrapped nulls
        // in place of the extra objects.
        this.connector = connector;
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override // unnamed.ServiceTask
    public final void execute() throws RemoteException {
        ((ScreenTrackerService) Preconditions2.checkNotNull(ServiceConnector.getService(this.connector))).logHealthData(5, this.eventName, RemoteObjects.wrap(this.payload), RemoteObjects.wrap(null), RemoteObjects.wrap(null));
    }
}
