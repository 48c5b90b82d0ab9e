/*
 * Base class for binder client proxies. newRequestParcel starts a request stamped with the
 * interface descriptor, the caller writes the arguments, and transact sends the request
 * synchronously and returns the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * The request parcel is always recycled here, so callers must not reuse it. The returned reply
     * belongs to the caller, who reads it and then recycles it.
     */
    public final Parcel transact(int code, Parcel _data) throws RemoteException {
        Parcel _reply = Parcel.obtain();
        try {
            binder.transact(code, _data, _reply, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            _reply.readException();
        } catch (RuntimeException e) {
            _reply.recycle();
            throw e;
        } finally {
            _data.recycle();
        }

        return _reply;
    }

    public final Parcel newRequestParcel() {
        Parcel _data = Parcel.obtain();
        _data.writeInterfaceToken(descriptor);
        return _data;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
