/*
 * A queued remote call that reports a started activity to ScreenTrackerService. When it is built,
 * it takes the listener's owner connector and passes true to ServiceTask. When it runs, it
 * requires the connector's service to be non-null and sends the wrapped activity with the
 * timestamp field inherited from ServiceTask.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityStartedCall extends ServiceTask {

    public final ActivityLifecycleListener connection;
    public final Activity activity;

    /**
     * Constructor for ActivityStartedCall.
     * @param connection ActivityLifecycleListener instance
     * @param activity activity that has started
     */
    public ActivityStartedCall(ActivityLifecycleListener connection, Activity activity) {
        // Call the super constructor of ServiceTask with the given parameters.
        super(connection.owner, true);
        this.connection = connection;
        this.activity = activity;
    }

    @Override // unnamed.ServiceTask
    public final void execute() throws RemoteException {
        ((ScreenTrackerService) Preconditions2.checkNotNull(ServiceConnector.getService(this.connection.owner))).onActivityStarted(RemoteObjects.wrap(this.activity), this.timestamp);
    }
}
