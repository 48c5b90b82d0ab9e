/*
 * Rebuilds a zzo from a parcel by reading fields in a loop until the parcel's data position
 * reaches the end value. Each field is assigned by its numeric id. Any field the parcel lacks
 * keeps its default of null or false.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.zzo;

public final class ParcelableFlagsCreator
        implements Parcelable.Creator {

  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.u(parcel);
    String str = null;
    IBinder binder = null;
    boolean firstFlag = false, secondFlag = false, thirdFlag = false;
    while (parcel.dataPosition() < end) {
      int pos = SafeParcelReader.n(parcel);
      // Ids 1 to 5 fill the string, first flag, second flag, binder and third flag, in that order.
      // Any other id goes to the default branch instead of failing the read.
      switch (SafeParcelReader.h(pos)) {
        case 1: {
          str = SafeParcelReader.d(parcel, pos);
          break;
        }
        case 2: {
          firstFlag = SafeParcelReader.i(parcel, pos);
          break;
        }
        case 3: {
          secondFlag = SafeParcelReader.i(parcel, pos);
          break;
        }
        case 4: {
          binder = SafeParcelReader.o(parcel, pos);
          break;
        }
        case 5: {
          thirdFlag = SafeParcelReader.i(parcel, pos);
          break;
        }
        default: {
          SafeParcelReader.t(parcel, pos);
        }
      }
    }
    SafeParcelReader.g(parcel, end);
    return new zzo(str, firstFlag, secondFlag, binder, thirdFlag);
  }

  public final Object[] newArray(int size) {
    return new zzo[size];
  }
}
