/*
 * Client-side binder proxy that calls the remote advertising-id service by transaction code. It
 * uses the interface descriptor given to the superclass.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends AdvertisingIdServiceProxy implements AdvertisingIdInterface {
    public AdvertisingIdProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel obtain = createParcel();
        // Transaction 1 returns the id as a string. The reply parcel is recycled once the string
        // has been read.
        Parcel parcelTransact = transact(1, obtain);
        String string = parcelTransact.readString();
        parcelTransact.recycle();
        return string;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean value) throws RemoteException {
        Parcel parcelCreateParcel = createParcel();
        ParcelHelper.writeBoolean(parcelCreateParcel, true);
        // Transaction 2 sends one boolean and reads a boolean from the reply, then recycles the
        // reply.
        Parcel parcelTransact = transact(2, parcelCreateParcel);
        boolean result = ParcelHelper.readBoolean(parcelTransact);
        parcelTransact.recycle();
        return result;
    }
}
