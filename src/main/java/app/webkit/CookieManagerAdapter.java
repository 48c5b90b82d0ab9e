/*
 * Wraps a boundary cookie manager and exposes its getCookieInfo(url) result, a raw List, as
 * getCookies.
 */
package app.webkit;

import java.util.List;

import org.chromium.support_lib_boundary.WebViewCookieManagerBoundaryInterface;

public class CookieManagerAdapter {
    public final WebViewCookieManagerBoundaryInterface manager;

    public CookieManagerAdapter(WebViewCookieManagerBoundaryInterface manager) {
        this.manager = manager;
    }

    public List getCookies(String url) {
        return manager.getCookieInfo(url);
    }
}
