package webclient;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview2.TabWebView;

/**
 * Intermediate proxy object which converts the interface of WebChromeClient to simple ChromeEventHandler.
 */
public class ChromeClientAdapter extends WebChromeClient {
    /** Receiver of callbacks expecting in Android implementation of WebView. **/
    public final ChromeEventHandler handler;

    /**
     * Every callback calls methods on this reference, so a null eventHandler throws
     * NullPointerException on the first event. Each WebView is cast to TabWebView, so attaching
     * this to any other WebView throws ClassCastException.
     */
    public ChromeClientAdapter(ChromeEventHandler eventHandler) {
        handler = eventHandler;
    }

    /**
     * Obtains the default poster for a video.
     *
     * @return a blank 1x1 image used as a placeholder for the video.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        // A new bitmap is made on every call. ARGB_4444 keeps the 1x1 image small.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        // The poster shows nothing.
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
    }

    /**
     * Obtains a view to display the progress of a video load in a WebView.
     *
     * @return the view provided by the handler, or null.
     */
    @Override
    public View getVideoLoadingProgressView() {
        return handler.getVideoLoadingView();
    }

    /**
     * Notify the host application to close the given WebView.
     *
     * @param window The WebView that needs to be closed.
     */
    @Override
    public void onCloseWindow(WebView window) {
        // The boolean from onWindowClose is dropped because this callback returns nothing.
        handler.onWindowClose((TabWebView)window);
    }

    /**
     * Notification of a console message.
     *
     * @param message the message
     * @param lineNumber the line where the error occured
     * @param sourceID the source of the message
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // The deprecated three-argument form goes to onConsoleLog, kept apart from
        // onConsoleMessage(ConsoleMessage), so handlers receive each form separately.
        handler.onConsoleLog(message, lineNumber, sourceID);
    }

    /**
     * Request the host application to create a new WebView.
     *
     * @param view        The WebView from which the request for a new WebView originated.
     * @param isDialog    True if the new WebView should be a dialog.
     * @param isUserGesture    True if the request was initiated by a user gesture, such as
     *                         the user clicking a link.
     * @param resultMsg    The message to send when the client has completed the setup of the
     *                     new WebView.
     * @return             True if this client will create a new WebView.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
            Message resultMsg) {
        // The handler's answer is returned unchanged. A handler returning true must send resultMsg
        // with the new WebView itself.
        return handler.onCreateWindow((TabWebView)view, isDialog, isUserGesture, resultMsg);
    }

    /**
     * Async notification to hide the geolocation prompt (if any).
     */
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        // The handler's boolean is dropped. This notification has no result.
        handler.onHideGeolocationPrompt();
    }

    /**
     * Async notification to show a prompt to the user for a Geolocation permissions request for
     * the specified origin.
     *
     * @param origin The origin for which Geolocation permissions are
     *               requested.
     * @param callback A callback to invoke with the permission to access
     *                 Geolocation (to allow or deny).
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        // Nothing here invokes callback. A handler that takes the prompt must answer it.
        handler.onShowGeolocationPrompt(origin, callback);
    }

    /**
     * Notify the host application to hide a custom view.
     */
    @Override
    public void onHideCustomView() {
        handler.onHideCustomView();
    }

	/**
     * Tell the client to display a javascript alert dialog.
     *
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the dialog.
     * @return true if the handler will handle the dialog itself.
     */
	@Override
    public boolean onJsAlert( WebView view, String url, String message, JsResult result) {
        // A handler returning true owns the dialog and must confirm or cancel result.
        return handler.onJsAlert((TabWebView)view, url, message, result);
    }

    /**
     * Tell the client to display a javascript before unload dialog.
     *
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the dialog.
     * @return true if the handler will handle the dialog itself.
     */
    @Override
    public boolean onJsBeforeUnload( WebView view, String url, String message, JsResult result) {
        return handler.onJsBeforeUnload((TabWebView) view, url, message, result);
    }

    /**
     * Tell the client to display a confirm dialog to the user.
     *
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the dialog.
     * @return true if the handler will handle the dialog itself.
     */
    @Override
    public boolean onJsConfirm( WebView view, String url, String message, JsResult result) {
        return handler.onJsConfirm((TabWebView)view, url, message, result);
    }

    /**
     * Tell the client to display a prompt dialog to the user.
     *
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the dialog.
     * @param defaultValue The default value displayed in the prompt dialog.
     * @param result A JsPromptResult used to send the user's response to
     * webcore.
     * @return true if the handler will handle the dialog itself.
     */
    @Override
    public boolean onJsPrompt( WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        return handler.onJsPrompt((TabWebView)view, url, message, defaultValue, result);
    }

    /**
     * Report a JavaScript console message to the host application.
     * @param consoleMessage Object containing details of the console message.
     * @return {@code true} if the message is handled by the client.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return handler.onConsoleMessage(consoleMessage);
    }

    /**
     * Notify the host application that the WebView will enter fullscreen
     * mode.
     *
     * @param view is the view shown in full screen mode
     * @param requestedOrientation The screen orientation requested
     * @param callback invoke this callback to indicate that the custom view can be dismissed.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation,
        WebChromeClient.CustomViewCallback callback) {
        // requestedOrientation is dropped. Both onShowCustomView overloads reach the same
        // showCustomView, and its boolean is discarded.
        handler.showCustomView(view, callback);
    }

    /**
     * Request permissions for a web content.
     * @param request the PermissionRequest from current web content.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Nothing here grants or denies request. That is left entirely to a handler.
        handler.onPermissionRequest(request);
    }

    /**
     * Notify the host application that a page has parsed the
     * 'apple-touch-icon' element in the HTML document.
     *
     * @param view The WebView that initiated the callback.
     * @param url The icon url.
     * @param precomposed {@code true} if the url is for a precomposed touch icon.
     */
    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        handler.onReceivedTouchIconUrl((TabWebView)view, url, precomposed);
    }

    /**
     * Notify the host that a permission request has been canceled.
     * @param request the PermissionRequest that was canceled.
     */
    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        handler.onPermissionRequestCanceled(request);
    }

    /**
     * Tell the client to display a dialog for choosing a file.
     * @param webView The WebView instance that is initiating the request.
     * @param filePathCallback Invoke this callback with the URI(s)
     *                         of the selected file(s}), or {@code null} if you
     *                         canceled the request.
     * @param fileChooserParams Describes the mode of file chooser to be opened,
     *                          and options to be used with it.
     * @return {@code true} if filePathCallback will be invoked, {@code false} to
     *         use default handling.
     */
    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        return handler.showFileChooser((TabWebView)webView, filePathCallback, fileChooserParams);
    }

    /**
     * Notify the host application that the current page would
     * like to show a custom View.
     * @param view is the View object to be shown.
     * @param callback invoke this callback to indicate that
     * the custom View can be dismissed.
     */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        handler.showCustomView(view, callback);
    }

    /**
     * Notify the host application of the current progress of loading the page.
     *
     * @param webview the WebView that initiated the callback.
     * @param newProgress current progress in percent.
     */
    @Override
    public void onProgressChanged(WebView webview, int newProgress) {
        // This goes to onProgressChanged, not onLoadProgress. The two are separate handler events.
        handler.onProgressChanged((TabWebView)webview, newProgress);
    }

    /**
     * Notify the host application of a change in the document title.
     * @param view the WebView that initiated the callback.
     * @param title the new title.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        handler.onReceivedTitle((TabWebView)view, title);
    }

    /**
     * Notify the host application of a new favicon for the current page.
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        handler.onReceivedIcon((TabWebView)view, icon);
    }

    /**
     * Legacy file chooser without accept type and capture.
     * @param uploadFile the callback to call with the resulting filename(s)
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        // The missing arguments are filled with null, so handlers must accept a null acceptType
        // and capture.
        openFileChooser(uploadFile, null, null);
    }

    /**
     * Legacy file chooser without capture.
     * @param uploadFile the callback to call with the resulting filename(s)
     * @param acceptType The value of the 'accept' attribute of the input tag
     *                   associated with this file picker.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        // capture is filled with null, as in the one-argument form.
        openFileChooser(uploadFile, acceptType, null);
    }

    /**
     * Legacy file chooser.
     * @param uploadFile callback to receive the file(s} chosen, or null if the
     *                   request was cancelled.
     * @param acceptType The value of the 'accept' attribute of the input tag
     *                   associated with this file picker.
     * @param capture The value of the 'capture' attribute of the input tag
     *                associated with this file picker.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // All three legacy overloads end here. The handler's boolean is discarded.
        handler.openFileChooser(uploadFile, acceptType, capture);
    }
}
