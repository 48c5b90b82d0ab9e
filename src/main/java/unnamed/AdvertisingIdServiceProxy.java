/*
 * Base for a client-side Binder proxy. Subclasses get a request parcel already stamped with the
 * fixed interface token from createParcel, fill it, and pass it to transact, which runs the call
 * and checks the reply for a remote exception.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdvertisingIdServiceProxy implements IInterface {

    public final IBinder binder;
    public final String descriptor;

    public AdvertisingIdServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    public final Parcel createParcel() {
        final Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * The data parcel is always recycled here, so callers must not reuse it. On success the caller
     * owns the reply and must recycle it; a runtime exception from the call or from readException
     * recycles the reply before rethrowing.
     */
    public final Parcel transact(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
