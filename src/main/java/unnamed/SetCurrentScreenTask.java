/*
 * Forwards one screen change to a service. execute gets the service from the connector, fails if
 * it is null, and passes the wrapped activity, the screen name, the screen class and the inherited
 * startTime.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class SetCurrentScreenTask extends ServiceTask {
    public final Activity activity;
    public final ServiceConnector client;
    public final String screenName;
    public final String screenClass;

    public SetCurrentScreenTask(ServiceConnector client, Activity activity, String name, String className) {
        super(client, true);
        this.client = client;
        this.activity = activity;
        this.screenName = name;
        this.screenClass = className;
    }

    @Override
    public final void execute() throws RemoteException {
        ScreenTrackerService s = (ScreenTrackerService) Preconditions2.checkNotNull(ServiceConnector.getService(this.client));
        s.setCurrentScreen(ObjectWrapper.wrap(this.activity), this.screenName, this.screenClass, this.startTime);
    }
}
