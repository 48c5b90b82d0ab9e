/*
 * Rebuilds a zzas from a SafeParcel-encoded Parcel and creates typed arrays of it.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzas;

public final class EventParamsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field id 2 holds the Bundle. Other ids are skipped so data with extra fields still
            // parses, and a missing field 2 leaves the bundle null.
            switch(SafeParcelReader.getFieldId(header)) {
                case 2: {
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
            }
        }

        // Checks that reading stopped exactly at the object's end before the result is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzas(bundle);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzas[size];
    }
}
