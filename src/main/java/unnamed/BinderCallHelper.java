/*
 * Runs a BinderCall and retries it once under the process's own identity when the caller's
 * identity is refused.
 */
package unnamed;

import android.os.Binder;

public abstract class BinderCallHelper {
    // Retries the call with the calling identity cleared if it is first denied.
    public static Object callClearingIdentity(BinderCall call) {
        try {
            return call.call();
        } catch (SecurityException e) {
            long clearCallingIdentity = Binder.clearCallingIdentity();
            try {
                return call.call();
            } finally {
                // Restored in finally, so the caller's identity comes back even if the retry
                // throws. Any exception other than SecurityException from the first call is not
                // retried.
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
        }
    }
}
