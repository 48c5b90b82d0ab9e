/*
 * Client-side base for binder proxies. Each request parcel starts with the descriptor's interface
 * token and is sent through binder with transact. readException then rethrows any exception the
 * remote side wrote into the reply. Both transact helpers recycle the request parcel, so callers
 * must not reuse it afterwards.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxyBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteProxyBase(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    public final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * Returns the reply parcel still open for reading; the caller owns it and must recycle it once
     * done.
     */
    public final Parcel transactAndRead(int transactionCode, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(transactionCode, data, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    public final void transactNoReply(int transactionCode, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(transactionCode, data, obtain, 0);
            obtain.readException();
        } finally {
            data.recycle();
            obtain.recycle();
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
