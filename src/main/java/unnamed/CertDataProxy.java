/*
 * Client-side binder proxy for the ICertData interface. Each call sends a fresh request parcel
 * with a transaction code, 2 for the version and 1 for the certificate. It then reads one value
 * from the reply and recycles the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CertDataProxy extends RemoteProxy implements CertificateWrapper {
    public CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final int getVersion() throws RemoteException {
        Parcel replyParcel = transact(2, newRequestParcel());
        int version = replyParcel.readInt();
        // The value is read before recycling, because a recycled parcel must not be read.
        replyParcel.recycle();
        return version;
    }

    @Override
    public final RemoteObjectWrapper getCertificate() throws RemoteException {
        Parcel replyParcel = transact(1, newRequestParcel());
        RemoteObjectWrapper  asInterface = RemoteObjectWrapper.Stub.asInterface(replyParcel.readStrongBinder());
        replyParcel.recycle();
        return asInterface;
    }
}
