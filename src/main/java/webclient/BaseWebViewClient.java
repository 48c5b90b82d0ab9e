package webclient;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview2.TabWebView;

/**
 * Basic class for synchronization functionality between ChromeEventHandler
 * and Android WebViewClient. Main goal is simplification of parsing params
 * and synchronization of context between interfaces.
 */
abstract public class BaseWebViewClient extends WebViewClient {
    /** Referrer value for current page. **/
    public String referer;

    /** Flag indicates real start of page. Necessary for check referrer. **/
    public boolean pageStarted = false;

    /** Receiver of callbacks expecting in Android implementation of WebView. **/
    public final ChromeEventHandler handler;

    /**
     * Every callback calls methods on this reference, so a null eventHandler throws
     * NullPointerException on the first event.
     */
    public BaseWebViewClient(ChromeEventHandler eventHandler) {
        handler = eventHandler;
    }

    public final void setReferer(String url) {
        referer = url;
    }

    /**
     * Both shouldOverrideUrlLoading variants end here and return this result unchanged.
     */
    public abstract boolean shouldOverrideNavigation( TabWebView view, NavigationRequest request);

    /**
     * Gets referer for first launching. Obtains referer from web view embed in parent window.
     */
    public final void captureReferer(WebView view, String url) {
        // Only the first call before any onPageStarted takes the referrer from the TabWebView.
        // After that, referer follows onPageStarted. A view that is not a TabWebView still sets
        // the flag but leaves referer unchanged.
        if (!pageStarted) {
            pageStarted = true;
            if (view instanceof TabWebView) {
                setReferer(((TabWebView)view).getReferer());
            }
        }
    }

    /** Show dialog for resubmit existed data. **/
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        handler.onFormResubmission((TabWebView)view, dontResend, resend);
    }

    /** Notify the host application that a page has stopped loading. **/
    @Override
    public void onPageFinished(WebView view, String url) {
        handler.onPageFinished((TabWebView)view,url);
    }

    /** Notify the host application that a page has started loading. **/
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The flag stops later captureReferer calls from overwriting referer. From here on,
        // intercepted requests report this page's URL as their referrer.
        pageStarted = true;
        setReferer(url);
        handler.onPageStarted((TabWebView)view, url, favicon);
    }

    /** Get errors for calling URI. **/
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // On releases before M the legacy overload below reports errors instead, so this path
        // stays silent there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Only main-frame failures are reported. Subresource errors and a null request are
        // dropped.
        if (request == null || !request.isForMainFrame()) {
            return;
        }

        // Errors without a URL are dropped. A null description is passed as null instead of being
        // converted.
        if (request.getUrl() != null) {
            handler.onReceivedError((TabWebView)view,
                    error.getErrorCode(),
                    error.getDescription() != null ? error.getDescription().toString() : null,
                    request.getUrl().toString());
        }
    }

    /** Handle a HTTP authentication request. **/
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        // The parameter named handler hides the field, so the field needs this. The result is
        // discarded.
        this.handler.onHttpAuthRequest((TabWebView)view, handler, host, realm);
    }

    /**
     * Handle an SSL error.
     * The host application must call either SslErrorHandler.cancel() or SslErrorHandler.proceed().
     *
     * @param view The WebView that is initiating the callback.
     * @param handler An SslErrorHandler object that will handle the user's response.
     * @param error The SSL error object.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The result is discarded. Whichever handler takes the error must call proceed() or
        // cancel() itself.
        this.handler.onReceivedSslError((TabWebView)view, handler, error);
    }

    /**
     * Check url on load of request.
     * Handled here only for API < 21.
     */
    @Override
    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // From LOLLIPOP on, interception is done by the WebResourceRequest overload. Here the
        // string form only defers to the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.shouldInterceptRequest(view, url);
        }

        captureReferer(view, url);
        // No request object exists on this path, so handlers must accept a null request.
        return handler.interceptRequest((TabWebView) view, null, url, referer);
    }

    /**
     * Check url before it is loaded.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isUserGesture = false;
        if (view != null) {
            isUserGesture = view.getHitTestResult() == null || view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE;
        }
        // The legacy form has no request object, so NavigationRequest gets null for it.
        return shouldOverrideNavigation((TabWebView)view, new NavigationRequest(
                url, 1,
                null, isUserGesture));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // url stays null below LOLLIPOP or when request is null, so shouldOverrideNavigation must
        // accept a null URL.
        String url = null;
        boolean userGesture = false;

        // include userGesture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && request != null) {
            userGesture = request.isRedirect() || !request.hasGesture();
        } else if (view != null) {
            userGesture = view.getHitTestResult() == null || view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
            url = request.getUrl().toString();
        }

        return shouldOverrideNavigation( (TabWebView)view, new NavigationRequest(
                url, 1, request, userGesture));
    }

    /**
     * Check url for loading.
     * Called for API 21+.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Despite its name, this holds the requested URL. The field referer is what goes out as
        // the referrer argument.
        String referrer = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null
                && request.getUrl() != null) {
            referrer = request.getUrl().toString();
        }
        // This runs before the handler, so the first request can already carry the view's stored
        // referrer.
        captureReferer(view, referrer);
        return handler.interceptRequest((TabWebView)view, request, referrer, referer);
    }

    /**
     * Add error notification if browser is below M.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Below M only this overload reports errors. From M on only the WebResourceRequest
        // overload does, so neither reports on the other's releases.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handler.onReceivedError((TabWebView)webView, errorCode, description, failingUrl);
        }
    }

}
