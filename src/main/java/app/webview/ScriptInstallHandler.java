package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

import app.webview2.TabWebView;

import apps.InstalledAppChecker;

import webclient.ChromeEventHandler;

/**
 * Notifies the host via {@link PageLoadListener} of user script URLs and of app pages
 * versus normal pages as they load.
 */
public class ScriptInstallHandler extends ChromeEventHandler {

    public final PageLoadListener listener;

    public ScriptInstallHandler(PageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(TabWebView tabWebView, String url) {
        // App URLs are reported again once loading finishes.
        if (InstalledAppChecker.isAppUrl(tabWebView.getContext(), url)) {
            listener.onScriptPage(tabWebView);
        }
    }

    @Override
    public void onPageStarted(TabWebView tabWebView, String url, Bitmap bitmap) {
        // Null or empty URLs report nothing.
        if (url == null || url.isEmpty())
            return;

        // User script URL: http(s)://...user.js
        if ((url.startsWith("http://") || url.startsWith("https://"))
                && url.endsWith(".user.js")) {
            listener.onUserScriptUrl(url);
        }

        // Every other URL reports exactly one of normal page or script page, user script URLs
        // included.
        if (!InstalledAppChecker.isAppUrl(tabWebView.getContext(), url)) {
            listener.onNormalPage(tabWebView);
            return;
        }

        listener.onScriptPage(tabWebView);
    }

    public interface PageLoadListener {

        /** A user script URL started loading. */
        void onUserScriptUrl(String url);

        /** The page URL is an app URL. */
        void onScriptPage(WebView webView);

        /** A page that is not an app URL started loading. */
        void onNormalPage(WebView webView);
    }
}
