/*
 * Base class of no-op hooks for page, resource, JavaScript dialog, permission, window and
 * file-chooser events of a TabWebView. Every void hook does nothing, every boolean hook
 * returns false, and the two object hooks return null, so a subclass overrides only what it needs.
 * The only hook with behavior is onReceivedTitle, which forwards the request's URL to
 * onPageStarted.
 */
package unnamed;

import android.graphics.Bitmap;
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

public abstract class WebChromeClientAdapter {
    public WebChromeClientAdapter() {
    }

    public void onPageStarted(TabWebView webview, String url) {
    }

    public void onPageLoadStarted(TabWebView webview, String url, Bitmap favicon) {
    }

    public void onPageIconChanged(TabWebView webview, Bitmap icon) {
    }

    public void onPageFinished(TabWebView webview, String url) {
    }

    public void onLoadResource(TabWebView webview, String url) {
    }

    public void onPageHistoryChanged(TabWebView webview, String url, boolean isReload) {
    }

    public void onPageLoadProgress(TabWebView webview, int progress) {
    }

    public void onProgressChanged(TabWebView webview, int progress) {
    }

    /**
     * The default supplies no response; an override can build one from request, url and
     * acceptEncoding.
     */
    public WebResourceResponse shouldInterceptRequest(TabWebView webview, WebResourceRequest request, String url, String acceptEncoding) {
        return null;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * overrideUrlRequest and handleUrlRequest both take a UrlRequest and both default to false.
     * They are separate hooks, so overriding one leaves the other returning false.
     */
    public boolean overrideUrlRequest(TabWebView webview, UrlRequest urlRequest) {
        return false;
    }

    /**
     * Calls onPageStarted with iWeb.getUrl(), so a subclass that overrides onPageStarted also sees
     * these events unless it overrides this method too.
     */
    public void onReceivedTitle(TabWebView webview, UrlRequest iWeb) {
        this.onPageStarted(webview, iWeb.getUrl());
    }

    public void onReceivedIcon(TabWebView webview, int height) {
    }

    public boolean onRequestFocus(TabWebView webview) {
        return false;
    }

    public boolean onFormResubmission(TabWebView webview, Message message, Message message1) {
        return false;
    }

    /**
     * Returns false without touching resultMsg.
     */
    public boolean onCreateWindow(TabWebView webview, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onCloseWindow(TabWebView webview) {
    }

    public boolean onJsAlert(TabWebView webview, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(TabWebView webview, String url, String message, JsResult result) {
        return false;
    }

    /**
     * onHideCustomView and onShowCustomView both return false by default and keep no reference to
     * the view or callback.
     */
    public boolean onHideCustomView() {
        return false;
    }

    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    public boolean onJsConfirm(TabWebView webview, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsTimeout() {
        return false;
    }

    public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        return false;
    }

    /**
     * Takes a plain message, line and source ID, while onConsoleMessage receives a ConsoleMessage;
     * both default to false.
     */
    public boolean onLegacyConsoleMessage(String message, int lineNumber, String sourceID) {
        return false;
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    public boolean onJsPrompt(TabWebView webview, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onPermissionRequestCanceled(PermissionRequest request) {
        return false;
    }

    /**
     * onPermissionRequest and onPermissionRequestCanceled both default to false, and the request
     * object is neither granted nor denied here.
     */
    public boolean onPermissionRequest(PermissionRequest request) {
        return false;
    }

    public boolean handleUrlRequest(TabWebView webview, UrlRequest urlRequest) {
        return false;
    }

    public boolean onReceivedHttpAuthRequest(TabWebView webview, HttpAuthHandler handler, String host, String realm) {
        return false;
    }

    public boolean onReceivedError(TabWebView webview, int errorCode, String description, String failingUrl) {
        return false;
    }

    public boolean onReceivedSslError(TabWebView webview, SslErrorHandler handler, SslError error) {
        return false;
    }

    /**
     * onShowFileChooser and openFileChooser both return false and never invoke the ValueCallback.
     */
    public boolean onShowFileChooser(TabWebView webview, ValueCallback<android.net.Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    public boolean openFileChooser(ValueCallback valueCallback, String s, String s1) {
        return false;
    }
}
