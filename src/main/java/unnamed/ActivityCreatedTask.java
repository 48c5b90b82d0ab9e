/*
 * Reports an activity's creation to the ScreenTrackerService of the session's owner connection,
 * passing the wrapped activity, a filtered saved state and startRealtime.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

public final class ActivityCreatedTask extends ServiceTask {
    public final Activity activity;
    public final Bundle savedState;
    public final ActivityLifecycleListener session;

    public ActivityCreatedTask(ActivityLifecycleListener session, Bundle savedState, Activity activity) {
        super(session.owner, true);
        this.session = session;
        this.savedState = savedState;
        this.activity = activity;
    }

    @Override
    public final void execute() throws RemoteException {
        Bundle newSavedState;
        Bundle bundle;
        // A null saved state stays null; otherwise only the nested Bundle under the service key is
        // copied into a fresh Bundle, so no other saved keys are sent. A non-Bundle value under
        // that key gives an empty Bundle.
        if (savedState == null) {
            newSavedState = null;
        } else {
            bundle = new Bundle();
            if (savedState.containsKey("com.google.app_measurement.screen_service")) {
                Object state = savedState.get("com.google.app_measurement.screen_service");
                if (state instanceof Bundle) {
                    bundle.putBundle("com.google.app_measurement.screen_service", (Bundle) state);
                }
            }
            newSavedState = bundle;
        }
        bundle = newSavedState;
        ((ScreenTrackerService) Preconditions2.checkNotNull(ServiceConnector.getService(session.owner))).onActivityCreated(WrapperFactory.wrap(activity), bundle, startRealtime);
    }
}
