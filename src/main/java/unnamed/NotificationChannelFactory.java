/*
 * Makes a platform NotificationChannel from an id, a name and an importance level.
 */
package unnamed;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
  public static NotificationChannel create(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
