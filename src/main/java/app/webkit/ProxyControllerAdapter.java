/*
 * Forwards proxy override calls to the WebView's boundary proxy controller, which is fetched from
 * the factory on first use. Each call checks WebView feature support and throws the
 * unsupported-operation error when it is missing.
 */
package app.webkit;

import java.util.List;
import java.util.concurrent.Executor;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;

public class ProxyControllerAdapter extends androidx.webkit.ProxyController {
    public ProxyControllerBoundaryInterface controller;

    @Override
    public void clearProxyOverride(Executor executor, Runnable listener) {
        if (!WebViewFeatures.PROXY_OVERRIDE.isSupportedByWebView()) {
            throw WebViewFeatures.unsupportedOperation();
        }
        // The boundary method takes the listener before the executor, the reverse of this method's
        // parameter order.
        getProxyController().clearProxyOverride(listener, executor);
    }

    @Override
    public void setProxyOverride(androidx.webkit.ProxyConfig proxyConfig, Executor executor, Runnable listener) {
        // Proxy rules become [scheme filter, url] pairs and bypass rules a String array, both
        // before any support check.
        String[][] proxyRules = toStringPairs(proxyConfig.b());
        String[] bypassRules = (String[]) proxyConfig.a().toArray(new String[0]);
        WebViewFeature feature = WebViewFeatures.PROXY_OVERRIDE;
        WebViewFeature reverseBypassFeature = WebViewFeatures.PROXY_OVERRIDE_REVERSE_BYPASS;
        boolean supportedByWebViewResult1 = feature.isSupportedByWebView();
        // When c() is false, only PROXY_OVERRIDE is needed and the four-argument call is used.
        // When it is true, PROXY_OVERRIDE and the reverse-bypass feature must both be supported,
        // and c() is passed as a fifth argument.
        if (supportedByWebViewResult1 && !proxyConfig.c()) {
            getProxyController().setProxyOverride(proxyRules, bypassRules, listener, executor);
        } else {
            if (!supportedByWebViewResult1 || !reverseBypassFeature.isSupportedByWebView()) {
                throw WebViewFeatures.unsupportedOperation();
            }
            getProxyController().setProxyOverride(proxyRules, bypassRules, listener, executor, proxyConfig.c());
        }
    }

    public static String[][] toStringPairs(List proxyRules) {
        // An empty rule list gives a zero-length array.
        String[][] converted = new String[proxyRules.size()][2];
        for (int i = 0; i < proxyRules.size(); ++i) {
            converted[i][0] = ((androidx.webkit.ProxyConfig.ProxyRule) proxyRules.get(i)).getSchemeFilter();
            converted[i][1] = ((androidx.webkit.ProxyConfig.ProxyRule) proxyRules.get(i)).getUrl();
        }
        return converted;
    }

    public final ProxyControllerBoundaryInterface getProxyController() {
        // Kept after the first call, so later calls reuse the same controller.
        if (controller == null) {
            controller = WebViewFactoryHolder.getFactory().getProxyController();
        }
        return controller;
    }
}
