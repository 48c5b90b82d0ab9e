package platform;

import android.content.Context;

import app.util.ConnectivityUtils;

/**
 * Tells a download whether the device has a network to fetch over.
 */
public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        return ConnectivityUtils.isNetworkAvailable(context);
    }
}
