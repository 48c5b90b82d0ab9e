/*
 * Reports the device as online whenever the network helper returns a network type other than 0.
 */
package unnamed;

import android.content.Context;

public class ConnectivityChecker implements NetworkChecker {

	public final Context appContext;

	public ConnectivityChecker(Context context) {
		// Only the application context is kept, so the checker does not hold on to the context
		// that was passed in, such as an activity.
		this.appContext = context.getApplicationContext();
	}

	@Override
	public boolean isOnline() {
		return NetworkHelper.getNetworkType(appContext) != 0;
	}
}
