package app.xhr;

import android.webkit.WebView;

/**
 * The "via_gm" object WebViewConfigurator adds to each tab's web view, for the user scripts'
 * GM_* calls of that view. No page script of the app calls a member of it yet.
 */
public class CancellableTask {
    public final WebView webView;

    public CancellableTask(WebView webView) {
        this.webView = webView;
    }
}
