/*
 * Handles the result of a service connection for a pc client. A failure ConnectionResult is
 * forwarded to the client. isResolvable accepts the bound IBinder only if its descriptor matches
 * client.r() and pc.T accepts the interface that client.d builds from it. It then passes
 * client.j()'s bundle on and returns true. Any RemoteException makes it return false.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public final class ServiceConnectionStep extends ConnectionResultCallback {
    public final IBinder binder;
    public final pc client;

    /**
     * The client goes to the superclass with the status code and bundle, and is also kept here
     * because both overrides call it directly.
     */
    public ServiceConnectionStep(pc client, int statusCode, IBinder iBinder, Bundle bundle) {
        super(client, statusCode, bundle);
        this.client = client;
        this.binder = iBinder;
    }

    @Override
    public final void onConnectionResult(ConnectionResult connectionResult) {
        if (pc.I(this.client) != null) {
            pc.I(this.client).b(connectionResult);
        }
        this.client.y(connectionResult);
    }

    @Override
    public final boolean isResolvable() {
        try {
            IBinder iBinder = this.binder;
            Preconditions2.h(iBinder);
            String interfaceDescriptor = iBinder.getInterfaceDescriptor();

            // expected descriptor
            if (!this.client.r().equals(interfaceDescriptor)) {
                Log.w("GmsClient", "service descriptor mismatch: " + this.client.r() + " vs. " + interfaceDescriptor);
                return false;
            }

            // A non-null interface is not enough: pc.T must succeed with (2, 4), or failing that
            // with (3, 4), and the second call is skipped when the first succeeds.
            IInterface serviceInterface = this.client.d(this.binder);
            if (serviceInterface != null && (pc.T(this.client, 2, 4, serviceInterface) || pc.T(this.client, 3, 4, serviceInterface))) {
                pc.M(this.client, null);
                Bundle bundle = this.client.j();

                if (pc.H(this.client) != null) {
                    pc.H(this.client).c(bundle);
                }
                return true;
            }

            return false;

        } catch (RemoteException e) {
            Log.w("GmsClient", "service probably died");
            return false;
        }
    }
}
