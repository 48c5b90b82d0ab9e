/*
 * Answers questions about apps through a stored Context: the current caller's permissions, whether
 * the binder caller is an instant app, package and application info lookups, and whether a UID
 * owns a package name. Every call reaches the system through the context's PackageManager or
 * AppOpsManager, so the helper keeps no other state.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

/**
 * A variety of operations performed relating to a package of an app.
 */
public class PackageHelper {

    public final Context context;

    public int checkPermission(String permission) {
        // Grants when either the binder caller or this process holds the permission; the result is
        // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Determines if the calling package is an instant app.
     *
     * @return True if the calling app is an instant app.
     */
    public boolean isCallerInstantApp() {
        // Outside a binder call the calling UID is this process's own, so this branch also covers
        // local calls.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppChecker.isInstantApp(context);
        } else if (SdkVersions.isAtLeastO()) {
            final String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (packageName != null) {
                return context.getPackageManager().isInstantApp(packageName);
            }
        }
        return false;
    }

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * Retrieves application information for a specific package.
     *
     * @param pkg The package to retrieve application information for.
     * @param flags Modifier flags to apply to the retrieval.
     *
     * @return The {@link ApplicationInfo} object for an application.
     *
     * @see {@link PackageManager#getApplicationInfo(String, int)}
     */
    public ApplicationInfo getApplicationInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(pkg, flags);
    }

    /**
     * Retrieves the package information for a specific package.
     *
     * @param pkg The package to retrieve package information for.
     * @param flags Modifier flags to apply to the retrieval.
     *
     * @return The {@link PackageInfo} object for an application.
     *
     * @see {@link PackageManager#getPackageInfo(String, int)}
     */
    public PackageInfo getPackageInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkg, flags);
    }

    public final boolean isPackageOfUid(int uid, String packageName) {
        if (SdkVersions.isAtLeastKitKat()) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps == null) {
                    // Thrown explicitly because the catch below handles only SecurityException, so
                    // this propagates to the caller.
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOps.checkPackage(uid, packageName);
                // checkPackage succeeded without raising a SecurityException => UID belongs to packageName
                return true;
            } catch (@SuppressWarnings("unused") SecurityException e) {
                // checkPackage denies => UID does not belong to packageName
                return false;
            }
        } else {
            // Look the package up among all packages registered for the UID.
            final String[] pkgNames = context.getPackageManager().getPackagesForUid(uid);

            // A null name, or a UID with no registered packages, counts as not owned.
            if (packageName == null || pkgNames == null) {
                return false;
            }

            // Exact, case-sensitive match; for a shared UID with packages a and b, asking for b
            // returns true.
            for (int k = 0; k < pkgNames.length; ++k) {
                if (packageName.equals(pkgNames[k])) {
                    return true;
                }
            }

            return false;
        }
    }
}
