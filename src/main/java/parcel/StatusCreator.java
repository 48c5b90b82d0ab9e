/*
 * Rebuilds a Status from a parcel by reading fields keyed by id, in whatever order they appear, up
 * to the bound obtained before the loop. The values then go to the Status constructor, which takes
 * the version code first even though it is field 1000.
 */
package parcel;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        PendingIntent pendingIntent = null;
        int statusCode = 0;
        int end = SafeParcelReader.u(in);
        int versionCode = 0;
        String statusMessage = null;
        ConnectionResult connectionResult = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.n(in);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Ids 1 to 4 map to status code, message, pending intent and connection result, with
            // nested objects built by their own CREATORs. Id 1000 is matched in the final else, so
            // every other id goes to t. Absent fields stay 0 or null.
            if (fieldId == 1) {
                statusCode = SafeParcelReader.p(in, header);
            } else if (fieldId == 2) {
                statusMessage = SafeParcelReader.createString(in, header);
            } else if (fieldId == 3) {
                pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(in, header, PendingIntent.CREATOR);
            } else if (fieldId == 4) {
                connectionResult = (ConnectionResult) SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
            } else if (fieldId != 1000) {
                SafeParcelReader.t(in, header);
            } else {
                versionCode = SafeParcelReader.p(in, header);
            }
        }
        SafeParcelReader.g(in, end);
        return new Status(versionCode, statusCode, statusMessage, pendingIntent, connectionResult);
    }
}
