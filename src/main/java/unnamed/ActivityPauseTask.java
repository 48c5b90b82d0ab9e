/*
 * Reports that an activity paused to the service bound for the request's owner. The activity is
 * wrapped and passed along with the task's start realtime, and a null service fails the not-null
 * check.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivityPauseTask extends ServiceTaskBase {
    public final Activity activity;
    public final ServiceRequest request;

    public ActivityPauseTask(ServiceRequest activityLifecycleObserver, Activity activity) {
        super(activityLifecycleObserver.owner, true);
        this.request = activityLifecycleObserver;
        this.activity = activity;
    }

    @Override
    public final void execute() throws RemoteException {
        ((ActivityLifecycleListener) NullChecks.checkNotNull(ServiceHelper.getService(this.request.owner))).onActivityPaused(WrappedObjects.wrap(this.activity), this.startRealtime);
    }
}
