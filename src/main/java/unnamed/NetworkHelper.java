/*
 * Classifies the current connection as offline, unmetered or metered. It uses the capabilities API
 * from API 23 on, and falls back to the older NetworkInfo API before that or when no
 * ConnectivityManager service is returned.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public abstract class NetworkHelper {

    // Returns 0 when offline, 1 on an unmetered network and 2 on a metered one.
    public static int getNetworkType(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getLegacyNetworkType(context);
        }
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        if (connectivityManager == null) {
            return getLegacyNetworkType(context);
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        // No active network, or one whose capabilities can't be read, counts as offline.
        if (activeNetwork == null) {
            return 0;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities == null) {
            return 0;
        }
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ? 1 : 2;
    }

    // Type 0 is the mobile network, reported as metered.
    public static int getLegacyNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return 0;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The result is offline unless an active network is available. After that it rests only on
        // whether the mobile network is connected, not on which network is active, so Wi-Fi with
        // mobile also connected reports 2.
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (networkInfo == null || !networkInfo.isConnected()) ? 1 : 2;
        }
        return 0;
    }
}
