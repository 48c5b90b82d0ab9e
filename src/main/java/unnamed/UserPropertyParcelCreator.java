/*
 * Writes a zzlk into a SafeParcel and reads one back, with each value tagged by a field id from 1
 * to 8. writeProperty and createFromParcel must keep the same id and type for each field, because
 * the reader picks values by id rather than by position. Reading stops at the end offset taken
 * from the object header, so fields may arrive in any order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzlk;

public final class UserPropertyParcelCreator implements Parcelable.Creator {

    public static void writeProperty(zzlk property, Parcel output, int flags) {
        // The returned start offset is needed by finishObjectHeader to write the object's total
        // length.
        int start = SafeParcelWriter.beginObjectHeader(output);
        SafeParcelWriter.writeInt(output, 1, property.c);
        SafeParcelWriter.writeString(output, 2, property.e, false);
        SafeParcelWriter.writeLong(output, 3, property.m);
        SafeParcelWriter.writeLongObject(output, 4, property.n, false);
        SafeParcelWriter.writeFloatObject(output, 5, null, false);
        SafeParcelWriter.writeString(output, 6, property.o, false);
        SafeParcelWriter.writeString(output, 7, property.p, false);
        SafeParcelWriter.writeDoubleObject(output, 8, property.q, false);
        SafeParcelWriter.finishObjectHeader(output, start);
    }
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Locals start at defaults, so any field absent from the parcel reaches the constructor as
        // 0 or null.
        int versionCode = 0;
        String name = null;
        long timestamp = 0L;
        Long longValue = null;
        Float floatValue = null;
        String stringValue = null;
        String origin = null;
        Double doubleValue = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
            case 1:
                versionCode = SafeParcelReader.readInt(parcel, header);
                break;
            case 2:
                name = SafeParcelReader.createString(parcel, header);
                break;
            case 3:
                timestamp = SafeParcelReader.readLong(parcel, header);
                break;
            case 4:
                longValue = SafeParcelReader.readLongObject(parcel, header);
                break;
            case 5:
                floatValue = SafeParcelReader.readFloatObject(parcel, header);
                break;
            case 6:
                stringValue = SafeParcelReader.createString(parcel, header);
                break;
            case 7:
                origin = SafeParcelReader.createString(parcel, header);
                break;
            case 8:
                doubleValue = SafeParcelReader.readDoubleObject(parcel, header);
                break;
            default:
                // Unknown ids are skipped using their header's size, so parcels that carry extra
                // fields still read.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Fails if the read position does not land exactly on the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzlk(versionCode, name, timestamp, longValue, floatValue, stringValue, origin, doubleValue);
    }

    public final Object[] newArray(int size) {
        // Typed array so the Parcelable framework can hold zzlk entries.
        return new zzlk[size];
    }
}
