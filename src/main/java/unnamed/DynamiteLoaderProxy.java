/*
 * Client-side binder proxy for the IDynamiteLoaderV2 interface. Each method writes its arguments
 * into a request parcel and sends it with a fixed transaction code. It then reads the returned
 * binder back as a RemoteObjectWrapper. The two methods differ only in the code they send, 2 or 3.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderProxy extends RemoteProxy implements IInterface {
    public DynamiteLoaderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    public final RemoteObjectWrapper loadModule(RemoteObjectWrapper remoteObjectWrapper, String str, int i, RemoteObjectWrapper remoteObjectWrapper2) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        // The remote side reads arguments by position, so they must stay in this order: wrapper,
        // string, int, wrapper. Reordering them corrupts the call.
        ParcelWriter.writeStrongInterface(newRequestParcel, remoteObjectWrapper);
        newRequestParcel.writeString(str);
        newRequestParcel.writeInt(i);
        ParcelWriter.writeStrongInterface(newRequestParcel, remoteObjectWrapper2);
        Parcel transact = transact(2, newRequestParcel);
        remoteObjectWrapper = RemoteObjectWrapper.Stub.asInterface(transact.readStrongBinder());
        // The binder is read before the reply parcel is recycled, because a recycled parcel's
        // contents can no longer be used.
        transact.recycle();
        return remoteObjectWrapper;
    }

    public final RemoteObjectWrapper loadModuleWithVersion(RemoteObjectWrapper remoteObjectWrapper, String str, int i, RemoteObjectWrapper remoteObjectWrapper2) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        ParcelWriter.writeStrongInterface(newRequestParcel, remoteObjectWrapper);
        newRequestParcel.writeString(str);
        newRequestParcel.writeInt(i);
        ParcelWriter.writeStrongInterface(newRequestParcel, remoteObjectWrapper2);
        Parcel transact = transact(3, newRequestParcel);
        remoteObjectWrapper = RemoteObjectWrapper.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return remoteObjectWrapper;
    }
}
