/*
 * Binder proxy for a remote event handler. getId sends transaction 2 with only the interface token
 * and reads one int back. onEvent sends transaction 1 and waits only for a possible exception.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class EventHandlerProxy extends RemoteProxyBase implements EventHandler {
    public EventHandlerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    @Override // unnamed.EventHandler
    public final int getId() throws RemoteException {
        Parcel transactAndRead = transactAndRead(2, obtainRequestParcel());
        int readInt = transactAndRead.readInt();
        transactAndRead.recycle();
        return readInt;
    }

    @Override // unnamed.EventHandler
    public final void onEvent(String str, String str2, Bundle bundle, long j) throws RemoteException {
        // The two strings, the bundle and the long are written in this order, which the receiving
        // side must read back in the same order.
        Parcel obtainRequestParcel = obtainRequestParcel();
        obtainRequestParcel.writeString(str);
        obtainRequestParcel.writeString(str2);
        ParcelUtil.writeParcelable(obtainRequestParcel, bundle);
        obtainRequestParcel.writeLong(j);
        transactNoReply(1, obtainRequestParcel);
    }
}
