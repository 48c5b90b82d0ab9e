/*
 * Task that forwards an activity's save-instance-state event to the ScreenTrackerService reached
 * through holder.owner. It wraps the Activity with ObjectWrapper and passes the callback along
 * with startRealtime inherited from ServiceTask; a null service fails in checkNotNull.
 */
package unnamed;

import android.app.Activity;
import android.os.RemoteException;

public final class ActivitySaveStateTask extends ServiceTask {
  public final ActivityLifecycleListener holder;
  public final Activity activity;
  public final BundleReceiver callback;

  public ActivitySaveStateTask(ActivityLifecycleListener holder, Activity activity, BundleReceiver callback) {
    super(holder.owner, true);
    this.holder = holder;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public final void execute() throws RemoteException {
    ((ScreenTrackerService) Preconditions2.checkNotNull(ServiceConnector.getService(holder.owner))).onActivitySaveInstanceState(ObjectWrapper.wrap(activity), callback, startRealtime);
  }
}
