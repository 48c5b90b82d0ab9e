/*
 * Singleton front to PlayServicesUtil for checking Google Play services. getErrorCode returns 18
 * instead of the checked code whenever PlayServicesUtil.isUpdating reports an update in progress
 * for that code.
 */
package unnamed;

import android.content.Context;

public class PlayServicesAvailability {

  public static final int PLAY_SERVICES_MIN_VERSION = PlayServicesUtil.VERSION_CODE;

  public static final PlayServicesAvailability INSTANCE =
      new PlayServicesAvailability();

  public static PlayServicesAvailability getInstance() {
    return INSTANCE;
  }

  public int isGooglePlayServicesAvailable(Context context) {
    return PlayServicesUtil.getAvailability(context);
  }

  public int getErrorCode(Context context, int version) {
    int errorCode = PlayServicesUtil.checkAvailability(context, version);
    return PlayServicesUtil.isUpdating(context, errorCode) ? 18 : errorCode;
  }
}
