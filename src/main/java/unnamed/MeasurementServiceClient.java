/*
 * Client for the remote measurement service. It supplies the interface descriptor, the bind action
 * and the minimum service version that the base client uses when connecting, and it turns the
 * returned binder into a typed interface.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class MeasurementServiceClient extends ServiceClientBase {
    public MeasurementServiceClient(Context context, Looper looper, ServiceClientBase.ConnectionCallbacks connectionCallbacks, ServiceClientBase.ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 93, connectionCallbacks, connectionFailedListener, null);
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.measurement.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder gives a null interface.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.measurement.internal.IMeasurementService");
        // An implementation in the same process is used directly; otherwise calls go through a
        // proxy wrapping the binder.
        if (queryLocalInterface instanceof MeasurementInterface) {
            return (MeasurementInterface) queryLocalInterface;
        }
        return new MeasurementServiceProxy(iBinder);
    }
}
