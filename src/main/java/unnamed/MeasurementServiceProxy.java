/*
 * Client-side Binder proxy for the measurement service interface named in the constructor. Each
 * method writes its arguments into a parcel from obtainRequestParcel in a fixed order, then sends
 * it with a numeric transaction code. Calls that return nothing use transactNoReply. Calls that
 * return data use transactAndRead, read the reply, and recycle it before returning. The argument
 * order and the codes must match what the remote service expects; a reordered write or a changed
 * code is read on the other side as a different call.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzlk;
import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementServiceProxy extends RemoteProxyBase implements AppMeasurementService {

    public MeasurementServiceProxy(IBinder iBinder) {
        // The interface name passed to RemoteProxyBase together with the binder.
        super(iBinder, "com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    public final void resetAnalyticsData(zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        // Code 4; no reply parcel is read.
        transactNoReply(4, parcelObtain);
    }

    @Override
    public final List getConditionalUserProperties(String str, String str2, zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        parcelObtain.writeString(str);
        parcelObtain.writeString(str2);
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        // The reply is read as a typed list of zzac through its CREATOR. The parcel is recycled
        // only after the list has been built.
        Parcel parcelTransactAndRead = transactAndRead(16, parcelObtain);
        ArrayList arrayListCreateTypedArrayList = parcelTransactAndRead.createTypedArrayList(zzac.CREATOR);
        parcelTransactAndRead.recycle();
        return arrayListCreateTypedArrayList;
    }

    @Override
    public final void setCurrentScreen(long j, String str, String str2, String str3) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        parcelObtain.writeLong(j);
        parcelObtain.writeString(str);
        parcelObtain.writeString(str2);
        parcelObtain.writeString(str3);
        transactNoReply(10, parcelObtain);
    }

    @Override
    public final void beginAdUnitExposure(zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        transactNoReply(20, parcelObtain);
    }

    @Override
    public final List getUserProperties(String str, String str2, boolean z, zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        parcelObtain.writeString(str);
        parcelObtain.writeString(str2);
        ClassLoader classLoader = ParcelUtil.classLoader;
        // The boolean goes over as an int, 1 for true and 0 for false, ahead of the zzq argument.
        parcelObtain.writeInt(z ? 1 : 0);
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        // Code 14 carries zzq, while getUserPropertiesByName uses code 15 without it.
        Parcel parcelTransactAndRead = transactAndRead(14, parcelObtain);
        ArrayList arrayListCreateTypedArrayList = parcelTransactAndRead.createTypedArrayList(zzlk.CREATOR);
        parcelTransactAndRead.recycle();
        return arrayListCreateTypedArrayList;
    }

    @Override
    public final void endAdUnitExposure(zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        transactNoReply(18, parcelObtain);
    }

    @Override
    public final void setConditionalUserProperty(zzac zzac, zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzac);
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        // Argument order is the property first and then zzq.
        transactNoReply(12, parcelObtain);
    }

    @Override
    public final byte[] logEventBundle(zzau zzau, String str) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzau);
        parcelObtain.writeString(str);
        Parcel parcelTransactAndRead = transactAndRead(9, parcelObtain);
        // Returns the raw byte array from the reply.
        byte[] bArrCreateByteArray = parcelTransactAndRead.createByteArray();
        parcelTransactAndRead.recycle();
        return bArrCreateByteArray;
    }

    @Override
    public final void setUserPropertyValue(zzlk zzlk, zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzlk);
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        transactNoReply(2, parcelObtain);
    }

    @Override
    public final void clearConditionalUserProperties(zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        transactNoReply(6, parcelObtain);
    }

    @Override
    public final void setDefaultEventParameters(Bundle bundle, zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        // The Bundle is written through the same ParcelUtil helper as the other parcelable
        // arguments.
        ParcelUtil.writeParcelable(parcelObtain, bundle);
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        transactNoReply(19, parcelObtain);
    }

    @Override
    public final List getUserPropertiesByName(String str, String str2, String str3, boolean z) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        // The first string slot always carries null; the str parameter is never written.
        parcelObtain.writeString(null);
        parcelObtain.writeString(str2);
        parcelObtain.writeString(str3);
        ClassLoader classLoader = ParcelUtil.classLoader;
        // Unlike getUserProperties, no zzq follows the flag here.
        parcelObtain.writeInt(z ? 1 : 0);
        Parcel parcelTransactAndRead = transactAndRead(15, parcelObtain);
        ArrayList arrayListCreateTypedArrayList = parcelTransactAndRead.createTypedArrayList(zzlk.CREATOR);
        parcelTransactAndRead.recycle();
        return arrayListCreateTypedArrayList;
    }

    @Override
    public final String getAppInstanceId(zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        Parcel parcelTransactAndRead = transactAndRead(11, parcelObtain);
        // Whatever string the reply holds is returned, including null.
        String string = parcelTransactAndRead.readString();
        parcelTransactAndRead.recycle();
        return string;
    }

    @Override
    public final void logEventForPackage(zzau zzau, zzq zzq) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        ParcelUtil.writeParcelable(parcelObtain, zzau);
        ParcelUtil.writeParcelable(parcelObtain, zzq);
        // Code 1, with the event written before zzq.
        transactNoReply(1, parcelObtain);
    }

    @Override
    public final List getConditionalUserPropertiesByName(String str, String str2, String str3) throws RemoteException {
        Parcel parcelObtain = obtainRequestParcel();
        // Like getUserPropertiesByName, null fills the first string slot, and the reply is read as
        // zzac records under code 17.
        parcelObtain.writeString(null);
        parcelObtain.writeString(str2);
        parcelObtain.writeString(str3);
        Parcel parcelTransactAndRead = transactAndRead(17, parcelObtain);
        ArrayList arrayListCreateTypedArrayList = parcelTransactAndRead.createTypedArrayList(zzac.CREATOR);
        parcelTransactAndRead.recycle();
        return arrayListCreateTypedArrayList;
    }
}
