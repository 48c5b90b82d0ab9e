/*
 * Rebuilds a zzq object from a SafeParcelable-encoded Parcel. It reads the object header to learn
 * where the payload ends, then loops over the tagged fields and stores each known id in a local
 * variable. Ids it does not know are skipped. Every field missing from the parcel keeps the
 * default set before the loop, and the collected values are passed to the zzq constructor once the
 * whole payload has been consumed and checked.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;

public final class ParcelPayloadCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // validateObjectHeader consumes the object header and returns the absolute parcel position
        // where this object's fields end, so the loop below stops exactly at this object's
        // boundary.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults apply whenever a field id never appears: longs start at 0 and strings at null,
        // except field25 and field26 (empty strings), field11 (Integer.MIN_VALUE widened to long),
        // and field9 and field16 (true).
        long field6 = 0L;
        long field7 = 0L;
        long field13 = 0L;
        long field14 = 0L;
        long field22 = 0L;
        long field29 = 0L;
        String field2 = null;
        String field3 = null;
        String field4 = null;
        String field5 = null;
        String field8 = null;
        String field12 = null;
        String field19 = null;
        // Kept as a nullable Boolean, so an absent field 21 stays null and can be told apart from
        // an explicit false.
        Boolean field21 = null;
        ArrayList field23 = null;
        String field24 = null;
        String field27 = null;
        String field25 = "";
        String field26 = "";
        long field11 = -2147483648L;
        boolean field9 = true;
        boolean field10 = false;
        int field15 = 0;
        boolean field16 = true;
        boolean field18 = false;
        boolean field28 = false;
        // Each pass reads exactly one field, so fields may arrive in any order. If an id appears
        // twice, the later value overwrites the earlier one.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The id comes from the field header. Ids 1, 17 and 20 have no case here and fall
            // through to the default branch.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    field2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.createString(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    field13 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 16:
                    field16 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 18:
                    field18 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 19:
                    field19 = SafeParcelReader.createString(parcel, header);
                    break;
                case 21:
                    field21 = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 22:
                    field22 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 23:
                    field23 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 24:
                    field24 = SafeParcelReader.createString(parcel, header);
                    break;
                case 25:
                    field25 = SafeParcelReader.createString(parcel, header);
                    break;
                case 26:
                    field26 = SafeParcelReader.createString(parcel, header);
                    break;
                case 27:
                    field27 = SafeParcelReader.createString(parcel, header);
                    break;
                case 28:
                    field28 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 29:
                    field29 = SafeParcelReader.readLong(parcel, header);
                    break;
                // Uses the size recorded in the header to step over the payload of an unrecognised
                // id, so later fields are still read at the correct position.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the end position computed above and fails
        // otherwise, which catches a size mismatch in any field.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow ascending field id, leaving out ids 17 and 20, and this order must
        // match the zzq constructor's parameter order position by position.
        return new zzq(field2, field3, field4, field5, field6, field7, field8, field9, field10, field11, field12, field13, field14, field15, field16, field18, field19, field21, field22, field23, field24, field25, field26, field27, field28, field29);
    }

    /**
     * Supplies a correctly typed zzq array of the requested length, filled with nulls, for
     * Parcel's array reading.
     */
    @Override
    public final Object[] newArray(int i) {
        return new zzq[i];
    }
}
