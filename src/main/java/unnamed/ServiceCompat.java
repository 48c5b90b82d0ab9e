/*
 * Leaves foreground state on any API level. From 24 the int flags pass through; earlier, only bit
 * 1 (STOP_FOREGROUND_REMOVE) decides whether the notification goes.
 */
package unnamed;

import android.app.Service;
import android.os.Build;

public abstract class ServiceCompat {
    public abstract static class Api24Impl {
        public static void stopForeground(Service service, int flags) {
            service.stopForeground(flags);
        }
    }

    public static void stopForegroundCompat(Service service, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Api24Impl.stopForeground(service, flags);
        } else {
            service.stopForeground((flags & 1) != 0);
        }
    }
}
