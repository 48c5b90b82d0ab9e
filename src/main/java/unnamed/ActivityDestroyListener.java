/*
 * Service task that, when executed, tells the service found for the connection's owner that the
 * activity was destroyed. It passes the activity wrapped by ObjectWrapper together with the
 * inherited startRealtime, and the owner and true go to the ServiceTask constructor.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityDestroyListener extends ServiceTask {

    public final ActivityLifecycleListener connection;
    public final Activity activity;

    public ActivityDestroyListener(ActivityLifecycleListener connection, Activity activity) {
        super(connection.owner, true);
        this.connection = connection;
        this.activity = activity;
    }

    @Override
    public final void execute() throws RemoteException {
        Preconditions2.requireNonNull(ServiceConnector.getService(connection.owner))
                .onActivityDestroyed(ObjectWrapper.wrap(activity), startRealtime);
    }
}
