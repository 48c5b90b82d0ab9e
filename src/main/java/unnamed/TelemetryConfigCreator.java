/*
 * Rebuilds a zzj object from a safe-parcel encoded Parcel for Parcelable unmarshalling.
 * createFromParcel reads the object header to learn where the object ends, then loops over field
 * headers and dispatches on the field id: 1 is a Bundle, 2 a Feature array, 3 an int version and 4
 * a ConnectionTelemetryConfiguration. Fields that never appear keep their defaults of 0 or null.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zzj;

public final class TelemetryConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int v = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        Bundle bundle = null;
        Feature[] features = null;
        ConnectionTelemetryConfiguration config = null;
        while (parcel.dataPosition() < v) {
            int b = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(b)) {
                case 1:
                    bundle = SafeParcelReader.createBundle(parcel, b);
                    break;
                case 2:
                    features = (Feature[])SafeParcelReader.createTypedArray(parcel, b, Feature.CREATOR);
                    break;
                case 3:
                    version = SafeParcelReader.readInt(parcel, b);
                    break;
                case 4:
                    config = (ConnectionTelemetryConfiguration)SafeParcelReader.createParcelable(parcel, b, ConnectionTelemetryConfiguration.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their encoded length, so writers that add extra
                    // fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, b);
            }
        }
        // Confirms the loop stopped exactly at the end position taken from the header, not past
        // it.
        SafeParcelReader.ensureAtEnd(parcel, v);
        return new zzj(bundle, features, version, config);
    }

    @Override
    public final Object[] newArray(int n) {
        return new zzj[n];
    }
}
