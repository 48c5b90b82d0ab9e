/*
 * Fans each ChromeEventHandler callback out to a list of registered handlers while itself being a
 * ChromeEventHandler, so it can be passed wherever one handler is expected, such as to
 * BaseWebViewClient or ChromeClientAdapter. Handlers are asked in the order addHandler registered
 * them. Boolean callbacks stop at the first handler that returns true, and the two lookup
 * callbacks stop at the first non-null result; otherwise the inherited default answers, which is
 * false or null. Void notifications reach every handler. The list is created lazily by addHandler
 * and dropped by clearHandlers, so every method first checks hasNoHandlers.
 */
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

import java.util.ArrayList;
import java.util.List;

import app.webview2.TabWebView;

/**
 * Dispatch events to the registered ChromeEventHandlers.
 */
public class ChromeEventDispatcher extends ChromeEventHandler {
    /** List of handlers which is used to deliver messages. **/
    public List<ChromeEventHandler> handlers = null;

    /**
     * Initiate of showing custom view.
     * @param view custom view
     * @param customViewCallback callback to pass custom view callback
     */
    public boolean showCustomView( View view,
                                   WebChromeClient.CustomViewCallback customViewCallback) {
        // With the list null or empty, the base default answers, which for ChromeEventHandler is
        // false, meaning no handler showed the view.
        if (hasNoHandlers()) {
            return super.showCustomView(view, customViewCallback);
        }

        // Insertion order decides priority: with handlers [A, B], if A returns true then B is
        // never asked; if A returns false and B returns true, the result is true. Only the first
        // claiming handler ever receives customViewCallback.
        for (ChromeEventHandler handler : handlers) {
            if (handler.showCustomView(view, customViewCallback)) {
                return true;
            }
        }

        // Reached when every handler declined; the base default again returns false, the same
        // answer as the empty case.
        return super.showCustomView(view, customViewCallback);
    }

    /**
     * Initiate opening file selector to local filesystem.
     * @param uploadMsg filepath callback
     * @param acceptType supported mime types
     * @param capture is it camera type
     */
    public boolean openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                   String capture) {
        // This follows the same claim-or-decline pattern as showCustomView, for the single-Uri
        // chooser that all three of ChromeClientAdapter's openFileChooser overloads funnel into.
        if (hasNoHandlers()) {
            return super.openFileChooser(uploadMsg, acceptType, capture);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.openFileChooser( uploadMsg, acceptType, capture)) {
                return true;
            }
        }

        return super.openFileChooser(uploadMsg, acceptType, capture);
    }

    /** Show file selector with require params. **/
    public boolean showFileChooser(
            TabWebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        if (hasNoHandlers()) {
            return super.showFileChooser(webView, filePathCallback, fileChooserParams);
        }

        // ChromeClientAdapter hands this result back to WebView from onShowFileChooser, so true
        // means the claiming handler has taken on invoking filePathCallback; stopping at the first
        // claim keeps a second handler from also receiving it.
        for (ChromeEventHandler handler : handlers) {
            if (handler.showFileChooser(webView, filePathCallback, fileChooserParams)) {
                return true;
            }
        }
        return super.showFileChooser(webView, filePathCallback, fileChooserParams);
    }

    /**
     * This is a notification, not a query: every handler is called and none can stop the others.
     * The base method, which is empty, runs only when there are no handlers.
     */
    public void onUrlLoad(TabWebView webView, String url) {
        if (hasNoHandlers()) {
            super.onUrlLoad(webView, url);
            return;
        }
        for (ChromeEventHandler handler : handlers) {
            handler.onUrlLoad(webView, url);
        }
    }

    /**
     * Progress goes to every handler in order; nothing is returned, so there is no early exit.
     */
    public void onLoadProgress(TabWebView webView, int progress) {
        if (hasNoHandlers()) {
            super.onLoadProgress(webView, progress);
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onLoadProgress(webView, progress);
        }
    }

    /**
     * Broadcast like onUrlLoad; each handler sees the same webView.
     */
    public void onCloseRequested(TabWebView webView) {
        if (hasNoHandlers()) {
            super.onCloseRequested(webView);
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onCloseRequested(webView);
        }
    }

    /**
     * eventType is passed unchanged to every handler.
     */
    public void onNavigationEvent(TabWebView webView, int eventType) {
        if (hasNoHandlers()) {
            super.onNavigationEvent(webView, eventType);
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onNavigationEvent(webView, eventType);
        }
    }

    /** Interceptor for every request to get some result from this request. **/
    public WebResourceResponse interceptRequest(
            TabWebView webView, WebResourceRequest request, String url, String referrer) {
        if (hasNoHandlers()) {
            return super.interceptRequest(webView, request, url, referrer);
        }

        // A null response means this handler does not supply one. With [A, B], A returning null
        // and B returning response R gives R, and no handler after B is asked; if every handler
        // returns null, the base default null is returned and WebView loads the request itself.
        for (ChromeEventHandler handler : handlers) {
            WebResourceResponse response = handler.interceptRequest(webView, request, url, referrer);
            if (response != null) {
                return response;
            }
        }
        return super.interceptRequest(webView, request, url, referrer);
    }

    public boolean onNavigationRequest(TabWebView webView, NavigationRequest request) {
        if (hasNoHandlers()) {
            // Answers false without calling super. ChromeEventHandler's version also returns
            // false, so a navigation that no handler claims is reported as not handled.
            return false;
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onNavigationRequest(webView, request)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is ignored. The list is created on first use, so a fresh dispatcher, or one after
     * clearHandlers, holds null rather than an empty list. Duplicates are not checked: adding A
     * twice calls A twice for notifications, and twice for a query if the first call declines.
     */
    public void addHandler(ChromeEventHandler handler) {
        if (handler == null) {
            return;
        }
        if (handlers == null) {
            handlers = new ArrayList<>();
        }
        // Adding from inside a handler callback changes the list being iterated, and ArrayList's
        // iterator may then throw ConcurrentModificationException, so handlers should be
        // registered outside a dispatch.
        handlers.add(handler);
    }

    /**
     * Null and empty are treated alike because handlers is both created lazily and a public field
     * that outside code can set to any list or to null.
     */
    public final boolean hasNoHandlers() {
        return handlers == null || handlers.isEmpty();
    }

    /**
     * The list is emptied before it is dropped, so any other holder of the same list object also
     * sees it empty; the next addHandler starts a new list.
     */
    public void clearHandlers() {
        if (handlers == null) {
            return;
        }
        handlers.clear();
        handlers = null;
    }

    @Override
    public View getVideoLoadingView() {
        if (hasNoHandlers()) {
            return super.getVideoLoadingView();
        }

        // Returns the first non-null view; a handler returning null defers to the next one. If no
        // handler supplies a view, the base default null is returned, and ChromeClientAdapter
        // passes that back to WebView.
        for (ChromeEventHandler handler : handlers) {
            View response = handler.getVideoLoadingView();
            if (response != null) {
                return response;
            }
        }
        return super.getVideoLoadingView();
    }

    @Override
    public boolean onWindowClose(TabWebView webView) {
        if (hasNoHandlers()) {
            return super.onWindowClose(webView);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onWindowClose(webView)) {
                return true;
            }
        }
        return super.onWindowClose(webView);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (hasNoHandlers()) {
            return super.onConsoleMessage(consoleMessage);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onConsoleMessage(consoleMessage)) {
                return true;
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * This is kept separate from onConsoleMessage: ChromeClientAdapter routes the three-argument
     * console callback only here, so a handler must override both methods to see every message.
     */
    @Override
    public boolean onConsoleLog(String message, int lineNumber, String sourceId) {
        if (hasNoHandlers()) {
            return super.onConsoleLog(message, lineNumber, sourceId);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onConsoleLog(message, lineNumber, sourceId)) {
                return true;
            }
        }
        return super.onConsoleLog(message, lineNumber, sourceId);
    }

    @Override
    public boolean onCreateWindow( TabWebView webView, boolean isDialog, boolean isUserGesture,
                                   Message resultMsg) {
        if (hasNoHandlers()) {
            return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        }

        // isUserGesture and resultMsg pass through untouched; a handler that returns true takes on
        // sending resultMsg for the new window, and later handlers are never offered it.
        for (ChromeEventHandler handler : handlers) {
            if (handler.onCreateWindow(webView, isDialog, isUserGesture, resultMsg)) {
                return true;
            }
        }
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onFormResubmission( TabWebView webView, Message donotResend, Message resend) {
        if (hasNoHandlers()) {
            return super.onFormResubmission(webView, donotResend, resend);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onFormResubmission(webView, donotResend, resend)) {
                return true;
            }
        }
        return super.onFormResubmission(webView, donotResend, resend);
    }

    @Override
    public boolean onHideGeolocationPrompt() {
        if (hasNoHandlers()) {
            return super.onHideGeolocationPrompt();
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onHideGeolocationPrompt()) {
                return true;
            }
        }
        return super.onHideGeolocationPrompt();
    }

    @Override
    public boolean onShowGeolocationPrompt( String origin,
                                            GeolocationPermissions.Callback callback) {
        if (hasNoHandlers()) {
            return super.onShowGeolocationPrompt(origin, callback);
        }

        // The first handler returning true owns the permission callback; later handlers are not
        // asked.
        for (ChromeEventHandler handler : handlers) {
            if (handler.onShowGeolocationPrompt(origin, callback)) {
                return true;
            }
        }
        return super.onShowGeolocationPrompt(origin, callback);
    }

    @Override
    public boolean onHideCustomView() {
        if (hasNoHandlers()) {
            return super.onHideCustomView();
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onHideCustomView()) {
                return true;
            }
        }
        return super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert( TabWebView webView, String url, String message, JsResult result) {
        if (hasNoHandlers()) {
            return super.onJsAlert(webView, url, message, result);
        }

        // The JavaScript dialog methods follow the same first-true rule. ChromeClientAdapter
        // returns this result to WebView, so true tells WebView the dialog is handled, and the
        // claiming handler must then confirm or cancel result itself.
        for (ChromeEventHandler handler : handlers) {
            if (handler.onJsAlert(webView, url, message, result)) {
                return true;
            }
        }
        return super.onJsAlert(webView, url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(
            TabWebView webView, String url, String message, JsResult result) {
        if (hasNoHandlers()) {
            return super.onJsBeforeUnload(webView, url, message, result);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onJsBeforeUnload(webView, url, message, result)) {
                return true;
            }
        }
        return super.onJsBeforeUnload(webView, url, message, result);
    }

    @Override
    public boolean onJsConfirm( TabWebView webView, String url, String message, JsResult result) {
        if (hasNoHandlers()) {
            return super.onJsConfirm(webView, url, message, result);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onJsConfirm(webView, url, message, result)) {
                return true;
            }
        }
        return super.onJsConfirm(webView, url, message, result);
    }

    @Override
    public boolean onJsPrompt( TabWebView webView, String url, String message, String defaultValue,
                               JsPromptResult result) {
        if (hasNoHandlers()) {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onJsPrompt(webView, url, message, defaultValue, result)) {
                return true;
            }
        }
        return super.onJsPrompt(webView, url, message, defaultValue, result);
    }

    @Override
    public boolean onNavigationAction(TabWebView webView, NavigationRequest request) {
        if (hasNoHandlers()) {
            // Like onNavigationRequest, this answers false without calling super, so a navigation
            // action that no handler claims is reported as not handled.
            return false;
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onNavigationAction(webView, request)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageFinished( TabWebView webView, String url) {
        // Unlike the claim methods, the base version is always called first here and then every
        // handler runs. onPageStarted, onProgressChanged, onReceivedIcon, onReceivedTitle and
        // onReceivedTouchIconUrl use the same order.
        super.onPageFinished(webView, url);
        if (hasNoHandlers()) {
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onPageFinished(webView, url);
        }
    }

    @Override
    public void onPageStarted( TabWebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        if (hasNoHandlers()) {
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public boolean onPermissionRequest( PermissionRequest request) {
        if (hasNoHandlers()) {
            return super.onPermissionRequest(request);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onPermissionRequest(request)) {
                return true;
            }
        }
        return super.onPermissionRequest(request);
    }

    @Override
    public boolean onPermissionRequestCanceled( PermissionRequest request) {
        if (hasNoHandlers()) {
            return super.onPermissionRequestCanceled(request);
        }

        for (ChromeEventHandler handler : handlers) {
            if (handler.onPermissionRequestCanceled(request)) {
                return true;
            }
        }
        return super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onLoadUrlAction(TabWebView webView, NavigationRequest request) {
        // This does not call super: the base version forwards to onUrlLoad, so with no handlers
        // nothing happens. With handlers, each handler's own onLoadUrlAction runs, and its default
        // calls that handler's onUrlLoad with request.getUrl(), so a handler that overrides only
        // onUrlLoad still receives these URLs.
        if (hasNoHandlers()) {
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onLoadUrlAction(webView, request);
        }
    }

    @Override
    public void onProgressChanged( TabWebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if (hasNoHandlers()) {
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onProgressChanged(webView, progress);
        }
    }

    @Override
    public boolean onHttpAuthRequest(TabWebView view, HttpAuthHandler handler, String host,
                                     String realm) {
        if (hasNoHandlers()) {
            return super.onHttpAuthRequest(view, handler, host, realm);
        }

        // The loop variable cannot be named handler because that name is already taken by the
        // HttpAuthHandler parameter; the first handler returning true takes on answering that auth
        // handler.
        for (ChromeEventHandler chromeEventHandler : handlers) {
            if (chromeEventHandler.onHttpAuthRequest(view, handler, host, realm)) {
                return true;
            }
        }
        return super.onHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedIcon(TabWebView webView, Bitmap icon) {
        super.onReceivedIcon(webView, icon);
        if (hasNoHandlers()) {
            return;
        }

        for (ChromeEventHandler handler : handlers) {
            handler.onReceivedIcon(webView, icon);
        }
    }

    @Override
    public boolean onReceivedError( TabWebView webView, int errorCode,
                                    String description, String url) {
        if (hasNoHandlers()) {
            return super.onReceivedError(webView, errorCode, description, url);
        }

        for (ChromeEventHandler handler : handlers) {
            // Only the first claiming handler is treated as having dealt with the error; handlers
            // after it are not told about the error.
            if (handler.onReceivedError(webView, errorCode, description, url)) {
                return true;
            }
        }
        return super.onReceivedError(webView, errorCode, description, url);
    }

    @Override
    public boolean onReceivedSslError( TabWebView webView,
                                       SslErrorHandler handler, SslError error) {
        if (hasNoHandlers()) {
            return super.onReceivedSslError(webView, handler, error);
        }

        // The loop variable is named this way for the same reason as in onHttpAuthRequest, here
        // because of the SslErrorHandler parameter. The first handler returning true is the one
        // expected to call cancel() or proceed() on it.
        for (ChromeEventHandler chromeEventHandler : handlers) {
            if (chromeEventHandler.onReceivedSslError(webView, handler, error)) {
                return true;
            }
        }
        return super.onReceivedSslError(webView, handler, error);
    }

    @Override
    public void onReceivedTitle(TabWebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (hasNoHandlers()) {
            return;
        }

        // Every handler receives the same title; with no return value, nothing stops the loop
        // early.
        for (ChromeEventHandler handler : handlers) {
            handler.onReceivedTitle(webView, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl( TabWebView webView,
                                        String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        if (hasNoHandlers()) {
            return;
        }

        // Last of the broadcast callbacks: it runs after the empty base version and reaches every
        // handler in registration order.
        for (ChromeEventHandler handler : handlers) {
            handler.onReceivedTouchIconUrl(webView, url, precomposed);
        }
    }
}
