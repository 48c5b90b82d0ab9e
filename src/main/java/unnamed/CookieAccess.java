/*
 * Lists cookies through a converted cookie manager. getCookies throws WebFeatures.unsupported()
 * unless the COOKIE_LISTING string is in the feature set; the SDK-level check is not consulted.
 */
package unnamed;

import android.webkit.CookieManager;

import java.util.List;

public abstract class CookieAccess {
    public static CompatCookieManager resolveProvider(CookieManager cookieManager) {
        return WebViewGlue.getCookieConverter().convert(cookieManager);
    }

    public static List getCookies(CookieManager cookieManager, String str) {
        if (!WebFeatures.COOKIE_LISTING.isGrantedByManifest()) {
            throw WebFeatures.unsupported();
        } else {
            return resolveProvider(cookieManager).getCookies(str);
        }
    }
}
