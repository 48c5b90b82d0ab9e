package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Whether the system offers the display screen's privacy toggle (ToggleListFragment row 8). Which
 * release brings it is not shown by its callers: Android 13 (recent-app screenshots can be turned
 * off per activity from there on) is a guess.
 */
public abstract class PlatformSupport {
    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
