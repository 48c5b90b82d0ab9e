/*
 * Fails through Exceptions.fail unless the caller runs on the main looper; threads with no looper
 * fail too.
 */
package unnamed;

import android.os.Looper;

public abstract class MainThreadCheck {
    public static void assertMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return;
        }
        Exceptions.fail("Must be called from the main thread.");
    }
}
