/*
 * Both methods take an application or activity and do nothing with it.
 */
package app.di;

import android.app.Activity;
import android.app.Application;

public abstract class AppInjector {
    public static void bindApplication(Application application) {
    }

    public static void bindActivity(Activity activity) {
    }
}
