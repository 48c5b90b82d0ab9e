/*
 * Rebuilds a Scope from a parcel by reading tagged fields until the position bound obtained before
 * the loop, then constructing the Scope from what was found.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int versionCode = 0;
        int end = SafeParcelReader.u(in);
        String scopeUri = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.n(in);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Field 1 holds the version code and field 2 the scope string; any other id goes to t
            // with its header, and fields never seen keep 0 and null.
            if (fieldId == 1) {
                versionCode = SafeParcelReader.p(in, header);
            } else if (fieldId != 2) {
                SafeParcelReader.t(in, header);
            } else {
                scopeUri = SafeParcelReader.createString(in, header);
            }
        }
        SafeParcelReader.g(in, end);
        return new Scope(versionCode, scopeUri);
    }
}
