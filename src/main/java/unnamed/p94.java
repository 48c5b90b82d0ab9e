/*
 * Declares a binder interface, since it extends IInterface, whose methods take Google Play
 * services measurement parcel types such as zzq, zzau, zzac and zzlk together with string, long,
 * boolean and Bundle arguments. Most methods declare RemoteException because calls through a
 * binder can fail across processes; h, l and m do not. S returns a byte array, o returns a String,
 * and D, M, j, m and r return raw Lists.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzlk;
import com.google.android.gms.measurement.internal.zzq;

import java.util.List;

public interface p94 extends IInterface {

    void C(zzq parcel) throws RemoteException;

    List D(String first, String second, zzq parcel) throws RemoteException;

    void G(long value, String first, String second, String third) throws RemoteException;

    void L(zzq parcel) throws RemoteException;

    List M(String first, String second, boolean flag, zzq parcel) throws RemoteException;

    void O(zzq parcel) throws RemoteException;

    void P(zzac item, zzq parcel) throws RemoteException;

    byte[] S(zzau record, String first) throws RemoteException;

    void T(zzlk entry, zzq parcel) throws RemoteException;

    void g(zzq parcel) throws RemoteException;

    void h(zzau record, String first, String second);

    void i(Bundle bundle, zzq parcel) throws RemoteException;

    List j(String first, String second, String third, boolean flag) throws RemoteException;

    void l(zzac item);

    List m(zzq parcel, boolean flag);

    String o(zzq parcel) throws RemoteException;

    void q(zzau record, zzq parcel) throws RemoteException;

    List r(String first, String second, String third) throws RemoteException;
}
