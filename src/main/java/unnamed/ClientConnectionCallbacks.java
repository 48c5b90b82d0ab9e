/*
 * Reacts to a ServiceClient's connection result. If fallback is enabled and the client can fall
 * back, it triggers the fallback with code 16. Otherwise it reports the result to the client's
 * progress callbacks and then to the client's failure handler. isResolvable reports success and
 * returns true, and the constructor passes null instead of the extras to its parent.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class ClientConnectionCallbacks extends ConnectionResultCallback {
    public final ServiceClient client2;

    @Override
    public final void onConnectionResult(ConnectionResult result) {
        if (client2.isFallbackEnabled() && ServiceClient.canFallBack(client2)) {
            ServiceClient.triggerFallback(client2, 16);
        } else {
            client2.progressCallbacks.report(result);
            client2.onConnectionFailed(result);
        }
    }

    @Override
    public final boolean isResolvable() {
        client2.progressCallbacks.report(ConnectionResult.RESULT_SUCCESS);
        return true;
    }

    public ClientConnectionCallbacks(ServiceClient client, int itemId, Bundle extras) {
        super(client, itemId, null);
        this.client2 = client;
    }
}
