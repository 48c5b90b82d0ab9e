/*
 * Turns platform WebView objects into adapters over the support-library boundary interfaces. Each
 * wrap method has the converter convert the platform object and passes the result, with the
 * boundary interface class, to BoundaryInterfaceReflectionUtil.a. It then casts what comes back
 * and wraps it in an adapter.
 */
package app.webkit;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewCookieManagerBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

public class CompatConverter {
    public final WebkitToCompatConverterBoundaryInterface converter;

    public CompatConverter(WebkitToCompatConverterBoundaryInterface converter) {
        this.converter = converter;
    }

    /**
     * The result of org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.a is cast to the boundary interface. A mismatch throws
     * ClassCastException.
     */
    public CookieManagerAdapter wrapCookieManager(CookieManager cookieManager) {
        return new CookieManagerAdapter(
                (WebViewCookieManagerBoundaryInterface) org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.a(
                        WebViewCookieManagerBoundaryInterface.class, converter.convertCookieManager(cookieManager)));
    }

    /**
     * Follows the same path as wrapCookieManager with the settings boundary interface, so a
     * mismatch throws ClassCastException here too.
     */
    public WebSettingsAdapter wrapSettings(WebSettings webSettings) {
        return new WebSettingsAdapter(
                (WebSettingsBoundaryInterface) org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil.a(
                        WebSettingsBoundaryInterface.class, converter.convertSettings(webSettings)));
    }
}
