/*
 * Reads an app's version code in a way that works across Android releases. API 28 framework calls
 * are kept in a nested class and reached only behind an SDK check.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import androidx.annotation.DoNotInline;

public abstract class PackageVersionUtil {

    public static long getVersionCode(PackageInfo info) {
        // From API 28 the long version code is used. Older releases only have the int versionCode,
        // which is widened to long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return SigningInfoCompat.getLongVersionCode(info);
        }
        return info.versionCode;
    }

    public static abstract class SigningInfoCompat {
        @DoNotInline
        public static long getLongVersionCode(PackageInfo info) {
            return info.getLongVersionCode();
        }

        @DoNotInline
        public static boolean hasSigningCertificate(PackageManager pm, String packageName, byte[] certificate, int type) {
            return pm.hasSigningCertificate(packageName, certificate, type);
        }

        @DoNotInline
        public static Signature[] getSigningCertificateHistory(SigningInfo signingInfo) {
            return signingInfo.getSigningCertificateHistory();
        }

        @DoNotInline
        public static Signature[] getApkContentsSigners(SigningInfo signingInfo) {
            return signingInfo.getApkContentsSigners();
        }

        @DoNotInline
        public static boolean hasMultipleSigners(SigningInfo signingInfo) {
            return signingInfo.hasMultipleSigners();
        }
    }
}
