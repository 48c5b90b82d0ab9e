/*
 * Turns each Activity lifecycle callback into a task queued on the ServiceConnector instead of
 * doing the work inside the callback. Only the save-state callback waits for a result.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    public final ServiceConnector owner;

    public ActivityLifecycleListener(ServiceConnector owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityCreated(final Activity activity, final Bundle bundle) {
        ServiceConnector.enqueue(this.owner, new ActivityCreatedTask(this, bundle, activity));
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        ServiceConnector.enqueue(this.owner, new ActivityDestroyedTask(this, activity));
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        ServiceConnector.enqueue(this.owner, new ActivityPausedTask(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ServiceConnector.enqueue(this.owner, new ActivityResumedTask(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // The bundle has to be filled before this callback returns, so the method blocks on the
        // receiver for the queued task's answer, with 50L passed as the limit.
        BundleResultReceiver receiver = new BundleResultReceiver();
        ServiceConnector.enqueue(this.owner,
                new SaveInstanceStateTask(this, activity, receiver));
        Bundle bundleX = receiver.awaitBundle(50L);
        // A null result leaves the outgoing bundle unchanged; otherwise every entry is copied into
        // it.
        if (bundleX != null) {
            bundle.putAll(bundleX);
        }
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        ServiceConnector.enqueue(this.owner, new ActivityStartedTask(this, activity));
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        ServiceConnector.enqueue(this.owner, new ActivityStoppedTask(this, activity));
    }
}
