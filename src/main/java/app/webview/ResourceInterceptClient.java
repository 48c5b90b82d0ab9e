/*
 * Ties a tab WebView's page events to a ResourceCache that tracks ad blocking per tab id and view
 * id, and reports the block state to a ResourceInterceptCallback. Every request goes first to the
 * callback, which may answer it. The cache then judges whether the request counts as blocked, and
 * the result is reported only while the view is shown. Navigation resets the cache's state for the
 * tab, page start notifies it, and a finished web page gets the script ContentScripts builds for
 * its host.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.bridge.ResourceCache;
import app.web.ContentScripts;
import apps.InstalledAppChecker;
import webclient.ChromeEventHandler;
import app.webview2.TabWebView;

public class ResourceInterceptClient extends ChromeEventHandler {

    public final ResourceCache resourceCache;
    public final ResourceInterceptCallback listener;

    public ResourceInterceptClient(ResourceCache resourceCache, ResourceInterceptCallback listener) {
        this.resourceCache = resourceCache;
        this.listener = listener;
    }

    @Override
    public void onNavigationEvent(final TabWebView view, int flags) {
        if (view == null) {
            return;
        }
        // Bit 0 of flags marks user input: flags 3 gives 3 & 1 = 1, true; flags 2 gives 0, false.
        boolean isUserInput = (flags & 1) == 1;
        // Reset before the state is read back, so a user-driven switch reports the fresh tab's
        // ad-block setting.
        resourceCache.resetTabState(view.getTabId(), view.getId());
        if (isUserInput) {
            listener.onAdBlockStateChanged(resourceCache.isAdBlockEnabled(view.getTabId()));
        }
    }

    @Override
    public WebResourceResponse interceptRequest(TabWebView tabWebView, WebResourceRequest request, String url, String baseUrl){
        // The callback's response is returned unchanged whatever the cache decides below,
        // including for installed-app URLs and the blocker stylesheet.
        WebResourceResponse webResourceResponse = listener.interceptResourceRequest(request, url, baseUrl);
        // Those two kinds of request are kept out of the cache so they don't count toward
        // blocking.
        if (!InstalledAppChecker.isInstalledAppUrl(tabWebView.getContext(), url)
                && !url.endsWith("via_inject_blocker.css")) {
            boolean isVideoRequest = false;
            // Headers are read only from Lollipop on; below that no request is treated as video. A
            // Range of "bytes=0-" or "bytes=0-1023" marks a video request, while "bytes=500-" does
            // not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getRequestHeaders() != null) {
                String rangeHeader = request.getRequestHeaders().get("Range");
                isVideoRequest = rangeHeader != null && rangeHeader.startsWith("bytes=0-");
            }
            boolean isAdBlocked = resourceCache.shouldBlockRequest(tabWebView.getTabId(),
                    tabWebView.getId(), url, webResourceResponse != null, isVideoRequest);
            // Only the visible tab updates the indicator; background tabs still update the cache.
            if (tabWebView.isShown()) {
                listener.onAdBlockStateChanged(isAdBlocked);
            }
        }
        return webResourceResponse;
    }

    @Override
    public void onPageStarted(final TabWebView view, String url, Bitmap favicon) {
        resourceCache.onPageLoadStarted(view.getTabId(), view.getId(), url);
    }

    /**
     * A finished web page links the blocker stylesheet from its own host; interceptRequest hands
     * that request to the listener, which answers it with the page's element-hiding rules.
     */
    @Override
    public void onPageFinished(TabWebView view, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        // A null URL gives a null host, so nothing is injected; the "http" prefix test also admits
        // https.
        if (host != null && !host.isEmpty() && url.startsWith("http")
                && !InstalledAppChecker.isInstalledAppUrl(view.getContext(), url)) {
            view.evaluateJavascript(ContentScripts.buildCssBlockerScript(host), null);
        }
    }

    public interface ResourceInterceptCallback {
        void onAdBlockStateChanged(boolean isAdBlockEnabled);

        WebResourceResponse interceptResourceRequest(WebResourceRequest request,String url, String baseUrl);
    }
}
