/*
 * Rebuilds a ConnectionResult from a parcel by reading tagged fields until the data position
 * reaches the end value from SafeParcelReader. Ids 1 and 2 fill the two int arguments, 3 the
 * PendingIntent through its CREATOR and 4 the text; any other id is passed to SafeParcelReader
 * with its header. Fields that are absent stay 0 or null.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.u(parcel);
        PendingIntent pendingIntent = null;
        String text = null;
        int secondValue = 0;
        int firstValue = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.n(parcel);
            int fieldId = SafeParcelReader.h(header);
            if (fieldId == 1) {
                firstValue = SafeParcelReader.p(parcel, header);
            } else if (fieldId == 2) {
                secondValue = SafeParcelReader.p(parcel, header);
            } else if (fieldId == 3) {
                pendingIntent = (PendingIntent) SafeParcelReader.c(parcel, header, PendingIntent.CREATOR);
            } else if (fieldId != 4) {
                SafeParcelReader.t(parcel, header);
            } else {
                text = SafeParcelReader.d(parcel, header);
            }
        }
        SafeParcelReader.g(parcel, end);
        return new ConnectionResult(firstValue, secondValue, pendingIntent, text);
    }

    /**
     * Returns an array of the requested size with null elements, as Parcelable.Creator requires.
     */
    public final Object[] newArray(int size) {
        return new ConnectionResult[size];
    }
}
