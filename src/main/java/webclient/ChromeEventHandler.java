package webclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.webview2.TabWebView;

/**
 * Base class whose every callback does nothing. Boolean methods return false, meaning "not
 * handled", and object-returning ones return null. ChromeEventDispatcher treats true or a non-null
 * result as the end of dispatch, so a subclass overrides only the events it wants.
 */
public abstract class ChromeEventHandler {
    /** Show file selector with require params. **/
    public boolean showFileChooser(
            TabWebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // False leaves the file chooser to default handling. A handler that returns true takes on
        // invoking filePathCallback.
        return false;
    }

    /** Show view of video loading. **/
    public View getVideoLoadingView() {
        // Null means no loading view is supplied, the same as the WebChromeClient default.
        return null;
    }

    /**
     * Invoked when window should be closed.
     */
    public boolean onWindowClose(TabWebView webView) {
        return false;
    }

    /** Invoked when console mesage received. **/
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /** Invoked when console mesage received, deprecated interface, exist for compatibility. **/
    public boolean onConsoleLog(String message, int lineNumber, String sourceId) {
        return false;
    }

    /**
     * The adapter passes this result straight back to WebChromeClient.onCreateWindow. A true
     * result obliges the handler to send resultMsg itself.
     */
    public boolean onCreateWindow( TabWebView webView, boolean isDialog, boolean isUserGesture,
                                   Message resultMsg) {
        return false;
    }

    public void onUrlLoad(TabWebView webView, String url) {

    }

    public void onLoadProgress(TabWebView webView, int progress) {

    }

    public void onCloseRequested(TabWebView webView) {

    }

    public void onNavigationEvent(TabWebView webView, int eventType) {

    }

    /** Interceptor for every request to get some result from this request. **/
    public WebResourceResponse interceptRequest(
            TabWebView webView, WebResourceRequest request, String url, String referrer) {
        // Null lets WebView load the resource itself. In the dispatcher it passes the request on
        // to the next handler.
        return null;
    }

    /**
     * In ChromeEventDispatcher a true result keeps the remaining handlers from seeing the request.
     */
    public boolean onNavigationRequest(TabWebView webView, NavigationRequest request) {
        return false;
    }

    public boolean onFormResubmission( TabWebView webView, Message donotResend, Message resend) {
        return false;
    }

    public boolean onHideGeolocationPrompt() {
        return false;
    }

    public boolean onShowGeolocationPrompt( String origin,
                                           GeolocationPermissions.Callback callback) {
        return false;
    }

    /** Used to show video in fullscreen mode. **/
    public boolean showCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        return false;
    }

    /** Invoked when fullscreen view should be closed. **/
    public boolean onHideCustomView() {
        return false;
    }

    /** Custom alert implementation. **/
    public boolean onJsAlert( TabWebView webView, String url, String message, JsResult result) {
        // False lets WebView show its own dialog. A handler returning true must confirm or cancel
        // result itself.
        return false;
    }

    /** Custom before unload implementation. **/
    public boolean onJsBeforeUnload(
            TabWebView webView, String url, String message, JsResult result) {
        return false;
    }

    /** Custom confirmation implementation. **/
    public boolean onJsConfirm( TabWebView webView, String url, String message, JsResult result) {
        return false;
    }

    /** Custom prompt implementation. **/
    public boolean onJsPrompt( TabWebView webView, String url, String message, String defaultValue,
            JsPromptResult result) {
        return false;
    }

    public boolean onNavigationAction(TabWebView webView, NavigationRequest request) {
        return false;
    }

    /** Invoked when page was finished. **/
    public void onPageFinished( TabWebView webView, String url) {
    }

    /** Invoked when page started loading. **/
    public void onPageStarted( TabWebView webView, String url, Bitmap favicon) {
    }

    /**
     * The adapter discards this result and grants or denies nothing, so a handler that claims the
     * request has to answer it.
     */
    public boolean onPermissionRequest( PermissionRequest request) {
        return false;
    }

    public boolean onPermissionRequestCanceled( PermissionRequest request) {
        return false;
    }

    /**
     * The default forwards the request URL to onUrlLoad. A subclass that overrides only onUrlLoad
     * therefore still sees URL-load actions.
     */
    public void onLoadUrlAction(TabWebView webView, NavigationRequest request) {
        onUrlLoad(webView, request.getUrl());
    }

    /** Invoked when loading progress of current page changes. **/
    public void onProgressChanged( TabWebView webView, int progress) {
    }

    /**
     * BaseWebViewClient discards this result, so a handler that takes the request must itself
     * proceed or cancel on the HttpAuthHandler.
     */
    public boolean onHttpAuthRequest( TabWebView view, HttpAuthHandler handler,
                                     String host, String realm) {
        return false;
    }

    /** Receive icon for page. **/
    public void onReceivedIcon(TabWebView webView, Bitmap icon) {
    }

    /** Process received errors. **/
    public boolean onReceivedError(TabWebView webView, int errorCode,
                                   String description, String url) {
        return false;
    }

    public boolean onReceivedSslError( TabWebView webView,
                                      SslErrorHandler handler, SslError error) {
        // BaseWebViewClient discards this result, so a handler that takes the error must itself
        // call proceed() or cancel() on the SslErrorHandler.
        return false;
    }

    /** Receive a title of site. **/
    public void onReceivedTitle(TabWebView webView, String title) {
    }

    /**
     * Receive the touch icon url of the page.
     */
    public void onReceivedTouchIconUrl( TabWebView webView,
                                        String url, boolean precomposed) {
    }

    /** Legacy file chooser callback. **/
    public boolean openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                   String capture) {
        return false;
    }
}
