package install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Which app store installed this app.
 */
public abstract class InstallerInfo {

    /**
     * The installing package, or null when the app was not installed from a store (adb, a
     * side-loaded file) or the system does not say.
     */
    public static String getName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(context.getPackageName());
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
