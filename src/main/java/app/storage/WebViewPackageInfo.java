/*
 * Holds the package name, version name, version code and parsed major version of a WebView
 * package. Instances are built from an Android PackageInfo by fromPackageInfo, or left empty when
 * none is given. The class answers whether forced dark rendering is possible and whether no
 * provider is present.
 */
package app.storage;

import android.content.pm.PackageInfo;
import android.os.Build;
import logging.Logger;

public class WebViewPackageInfo {

    public String packageName;
    public String versionName;
    public long versionCode;
    public int majorVersion;
    public boolean forceDarkAvailable;

    public WebViewPackageInfo() {
        this(null, null, 0, 0);
    }

    public static WebViewPackageInfo fromPackageInfo(PackageInfo info) {
        if (info == null) {
            return new WebViewPackageInfo();
        } else {
            // Major version is the part of the version name before the first dot.
            int majorVersion = 0;
            // versionName must not be null here. A name with no dot, or one starting with a dot,
            // leaves majorVersion at 0; for example "96.0.4664.104" gives 96.
            int dotIndex = info.versionName.indexOf('.');
            if (dotIndex > 0) {
                try {
                    majorVersion = Integer.parseInt(info.versionName.substring(0, dotIndex));
                } catch (NumberFormatException e) {
                    // A non-numeric prefix is logged and leaves majorVersion at 0.
                    Logger.logError(e);
                }
            }
            long versionCode;
            // getLongVersionCode exists only from API 28; earlier releases read the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }

            return new WebViewPackageInfo(info.packageName, info.versionName, versionCode, majorVersion);
        }
    }

    public WebViewPackageInfo(String packageName, String versionName, long versionCode, int majorVersion) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.majorVersion = majorVersion;
        // Fixed at construction from the running SDK (API 29 or later), regardless of the
        // package's version.
        this.forceDarkAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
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
        // Below Lollipop this returns false even for a null name, so isCalviRixNeeded is false
        // there too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return packageName == null || packageName.isEmpty();
        }
        return false;
    }

    /**
     * No WebView provider was found, so pages cannot show: the screens offer the WebView notice
     * (CalviRixFragment) in place of the browser.
     */
    public boolean isCalviRixNeeded() {
        return isPackageNameEmpty();
    }

    public boolean supportsForceDark() {
        // True on API 29 or later for any package, otherwise only when the parsed major version is
        // at least 76. The empty instance has major version 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || majorVersion >= 76;
    }

    public boolean isForceDarkAvailable() {
        return forceDarkAvailable;
    }

    @Override
    public String toString() {
        return "WebViewProvider{"
                + "packageName='" + packageName + '\''
                + ", versionName='" + versionName + '\''
                + ", versionCode=" + versionCode
                + ", majorVersion=" + majorVersion
                + ", forceDarkAvailable=" + forceDarkAvailable
                + '}';
    }
}
