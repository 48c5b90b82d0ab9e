/*
 * Contract for objects that save their state into a Parcelable and later restore it.
 */
package unnamed;

import android.os.Parcelable;

public interface ParcelableState
{
    void restoreState(final Parcelable state);

    Parcelable saveState();
}
