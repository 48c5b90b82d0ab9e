/*
 * Rebuilds Feature objects from a Parcel for the platform Parcelable machinery. The loop reads
 * tagged fields until the parcel position reaches the end offset taken at the start, and since
 * each field is dispatched by its id, order does not matter: id 1 sets the name, 2 the int version
 * and 3 the long version, and any other id goes to SafeParcelReader.t.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.u(parcel);
        String name = null;
        int version = 0;
        // A missing field keeps its default: a null name, 0 for the version, and -1 for the long
        // version.
        long longVersion = -1;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.n(parcel);
            switch (SafeParcelReader.h(header)) {
                case 1:
                    name = SafeParcelReader.d(parcel, header);
                    break;
                case 2:
                    version = SafeParcelReader.p(parcel, header);
                    break;
                case 3:
                    longVersion = SafeParcelReader.q(parcel, header);
                    break;
                default:
                    SafeParcelReader.t(parcel, header);
            }
        }
        SafeParcelReader.g(parcel, end);
        return new Feature(name, version, longVersion);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed Feature array of the requested size, as Parcelable.Creator requires.
        return new Feature[size];
    }
}
