/*
 * Turns framework WebView objects, a CookieManager or a WebSettings, into the support library's
 * compat wrappers. Each one passes through a single converter, then BoundaryInterfaces.castTo for
 * the matching boundary interface, and the result is wrapped. The class keeps no other state.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewCookieManagerBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * Wrapper class to convert native WebView API objects into
 * their Support Library-compatible counterparts.
 */
public class WebViewCompatWrapper {

    // The converter turning framework objects into support-lib compatible ones.
    public final WebkitToCompatConverterBoundaryInterface converter;

    /**
     * Constructor.
     *
     * @param converter The converter used to bridge native objects to support-lib ones.
     */
    public WebViewCompatWrapper(
            WebkitToCompatConverterBoundaryInterface converter) {
        // Every create call goes through this converter, and each call builds a new wrapper. So
        // calling createSettings twice with the same WebSettings yields two separate
        // CompatWebSettings objects.
        this.converter = converter;
    }

    /**
     * Converts native CookieManager into support-lib compatible wrapper.
     *
     * @param cookieManager Native CookieManager instance.
     * @return CompatCookieManager compatible version.
     */
    public CompatCookieManager createCookieManager(CookieManager cookieManager) {
        // Convert the native CookieManager and cast it to the boundary interface
        return new CompatCookieManager((WebViewCookieManagerBoundaryInterface) BoundaryInterfaces.castTo(
                WebViewCookieManagerBoundaryInterface.class, converter.convertCookieManager(cookieManager)));
    }

    /**
     * Converts native WebSettings into support-lib compatible interface.
     *
     * @param engine Native WebSettings instance.
     * @return CompatWebSettings compatible version.
     */
    public CompatWebSettings createSettings(WebSettings engine) {
        // Convert the native WebSettings and cast it to the boundary interface
        return new CompatWebSettings((WebSettingsBoundaryInterface) BoundaryInterfaces.castTo(
                WebSettingsBoundaryInterface.class, converter.convertSettings(engine)));
    }
}
