package app.util;

import android.app.UiModeManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.net.NetworkCapabilities;

/**
 * The state of the device's network connection.
 */
public abstract class ConnectivityUtils {

    /**
     * True when the active network reaches the internet.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * True when the system lets the app set its own night mode (Android 12 and later), which the
     * general settings' mode row needs.
     */
    public static boolean isTabModeSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.getSystemService(UiModeManager.class) != null;
    }

    /**
     * Hands the mode to the system as the app's night mode. Modes the system does not know
     * (anything but auto 0, no 1 and yes 2) and older releases change nothing.
     */
    public static void applyTabLayout(Context context, int mode) {
        if (!isTabModeSupported(context) || mode < UiModeManager.MODE_NIGHT_AUTO || mode > UiModeManager.MODE_NIGHT_YES) {
            return;
        }
        context.getSystemService(UiModeManager.class).setApplicationNightMode(mode);
    }

    /**
     * Puts back the orientation the activity asked for before (a video left full screen).
     */
    public static void restoreOrientation(android.app.Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
