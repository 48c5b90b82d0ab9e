/*
 * Holds the package name, version name, version code and major version of a WebView provider
 * package, and answers whether force dark can be used. fromPackageInfo is the main way to build
 * one: it parses the major version from the version name and picks the long or int version code by
 * platform level. A null PackageInfo yields an instance with null strings and zero versions.
 */
package unnamed;

import logging.Logger;
import android.content.pm.PackageInfo;
import android.os.Build;

public class WebViewProviderInfo {
    public String packageName;
    public String versionName;
    public long versionCode;
    public int majorVersion;
    public boolean forceDarkAvailable;

    public WebViewProviderInfo() {
        this(null, null, 0, 0);
    }

    public WebViewProviderInfo(String packageName, String versionName, long versionCode, int majorVersion) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.majorVersion = majorVersion;
        // This is fixed at construction from the running platform level alone, independent of the
        // provider version.
        this.forceDarkAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static WebViewProviderInfo fromPackageInfo(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return new WebViewProviderInfo();
        }

        int majorVersion = 0;
        // The major version is the text before the first dot. "96.0.1" gives 96, while a name with
        // no dot, or one starting with a dot, leaves 0.
        int majorSeparatorIndex = packageInfo.versionName.indexOf('.');
        if (majorSeparatorIndex > 0) {
            try {
                majorVersion = Integer.parseInt(packageInfo.versionName.substring(0, majorSeparatorIndex));
            } catch (NumberFormatException e) {
                // Non-numeric prefixes such as "beta.1" are logged and the major version stays 0.
                Logger.logError(e);
            }
        }

        return new WebViewProviderInfo(packageInfo.packageName,
                packageInfo.versionName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode, majorVersion);
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isPackageNameEmpty() {
        return packageName == null || packageName.isEmpty();
    }

    public boolean canForceDark() {
        // True on API 29 and up regardless of provider. On older levels it needs a provider major
        // version of 76 or more, so a parse failure, which leaves 0, yields false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || majorVersion >= 76;
    }

    public boolean isForceDarkAvailable() {
        return forceDarkAvailable;
    }

    @Override
    public String toString() {
        return "WebViewProvider{packageName='" + this.packageName + "', versionName='" + this.versionName + "', versionCode=" + this.versionCode + ", majorVersion=" + this.majorVersion + ", forceDarkAvailable=" + this.forceDarkAvailable + "}";
    }
}
