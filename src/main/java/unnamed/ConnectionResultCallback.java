/*
 * Turns a remote service's reply code into a ConnectionResult for subclasses. Code 0 lets the
 * subclass finish through isResolvable. Any other code, or a 0 that isResolvable rejects, moves
 * the client to state 1 and reports a failure.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class ConnectionResultCallback extends CallbackProxy {
    public final RemoteServiceClient client;
    public final int errorCode;
    public final Bundle resolutionExtras;

    public ConnectionResultCallback(RemoteServiceClient client, int i, Bundle bundle) {
        super(client, Boolean.TRUE);
        this.client = client;
        this.errorCode = i;
        this.resolutionExtras = bundle;
    }

    @Override
    public final void onResult(Object result) {
        PendingIntent pendingIntent = null;
        // On success the subclass handles everything when isResolvable returns true, and false is
        // reported as error 8, ConnectionResult.INTERNAL_ERROR, with no resolution.
        if (this.errorCode == 0) {
            if (isResolvable()) {
                return;
            }
            RemoteServiceClient.updateState(this.client, 1, null);
            onConnectionResult(new ConnectionResult(8, null));
            return;
        }
        RemoteServiceClient.updateState(this.client, 1, null);
        Bundle bundle = this.resolutionExtras;
        if (bundle != null) {
            // A non-zero code carries the resolution PendingIntent from the extras when present,
            // otherwise null.
            pendingIntent = (PendingIntent) bundle.getParcelable("pendingIntent");
        }
        onConnectionResult(new ConnectionResult(this.errorCode, pendingIntent));
    }

    public abstract boolean isResolvable();

    public abstract void onConnectionResult(ConnectionResult connectionResult);

    @Override
    public final void onCancel() {
    }
}
