/*
 * Binder stub for the ICertData interface. asInterface returns the local object when one is
 * registered in this process, and otherwise wraps the binder in a CertDataProxy. handleTransaction
 * answers code 1 with the certificate wrapper and code 2 with the version.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CertDataStub extends BinderStub implements CertificateWrapper {

  public CertDataStub() {
    super("com.google.android.gms.common.internal.ICertData");
  }

  public static CertificateWrapper asInterface(IBinder iBinder) {
    IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
    if (queryLocalInterface instanceof CertificateWrapper) {
      return (CertificateWrapper) queryLocalInterface;
    }
    return new CertDataProxy(iBinder);
  }

  @Override
  public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code == 1) {
      RemoteObjectWrapper certificate = getCertificate();
      // writeNoException must come before the result so the caller reads an empty exception header
      // before the payload.
      reply.writeNoException();
      ParcelWriter.writeInterface(reply, certificate);
      return true;
    } else if (code != 2) {
      // Any code other than 1 or 2 returns false, marking the transaction as not handled here.
      return false;
    } else {
      int version = getVersion();
      reply.writeNoException();
      reply.writeInt(version);
      return true;
    }
  }
}
