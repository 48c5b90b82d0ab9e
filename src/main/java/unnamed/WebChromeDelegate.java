/*
 * Adapts the platform WebChromeClient callbacks onto a WebChromeClientAdapter, forwarding nearly
 * every event unchanged. Callbacks that carry a WebView cast it to TabWebView first, so this
 * client must only be installed on such views, or a ClassCastException is thrown. A few events are
 * renamed on the way, and the overloads are folded into the adapter's single methods. The default
 * video poster is answered here rather than by the adapter.
 */
package unnamed;

import android.graphics.Bitmap;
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

public class WebChromeDelegate extends WebChromeClient {
   /**
    * Receives every forwarded callback; set once in the constructor.
    */
   public final WebChromeClientAdapter delegate;

   public WebChromeDelegate(WebChromeClientAdapter delegate) {
      this.delegate = delegate;
   }

   @Override
   public Bitmap getDefaultVideoPoster() {
      // A 1x1 bitmap erased to color 0 is fully transparent, so the video element shows no visible
      // placeholder image.
      Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
      bitmap.eraseColor(0);
      return bitmap;
   }

   @Override
   public View getVideoLoadingProgressView() {
      return this.delegate.getVideoLoadingProgressView();
   }

   @Override
   public void onCloseWindow(WebView view) {
      this.delegate.onCloseWindow((TabWebView)view);
   }

   @Override
   public boolean onConsoleMessage(ConsoleMessage message) {
      return this.delegate.onConsoleMessage(message);
   }

   /**
    * The deprecated three-argument console callback goes to its own adapter method rather than
    * being merged with the ConsoleMessage overload above.
    */
   @Override
   public void onConsoleMessage(String message, int lineNumber, String sourceId) {
      this.delegate.onLegacyConsoleMessage(message, lineNumber, sourceId);
   }

   @Override
   public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      return this.delegate.onCreateWindow((TabWebView)view, isDialog, isUserGesture, resultMsg);
   }

   @Override
   public void onGeolocationPermissionsHidePrompt() {
      this.delegate.onGeolocationPermissionsHidePrompt();
   }

   @Override
   public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      this.delegate.onGeolocationPermissionsShowPrompt(origin, callback);
   }

   @Override
   public void onHideCustomView() {
      this.delegate.onHideCustomView();
   }

   @Override
   public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      return this.delegate.onJsAlert((TabWebView)view, url, message, result);
   }

   @Override
   public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
      return this.delegate.onJsBeforeUnload((TabWebView)view, url, message, result);
   }

   @Override
   public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      return this.delegate.onJsConfirm((TabWebView)view, url, message, result);
   }

   @Override
   public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      return this.delegate.onJsPrompt((TabWebView)view, url, message, defaultValue, result);
   }

   @Override
   public void onPermissionRequest(PermissionRequest request) {
      this.delegate.onPermissionRequest(request);
   }

   @Override
   public void onPermissionRequestCanceled(PermissionRequest request) {
      this.delegate.onPermissionRequestCanceled(request);
   }

   @Override
   public void onProgressChanged(WebView view, int progress) {
      this.delegate.onProgressChanged((TabWebView)view, progress);
   }

   @Override
   public void onReceivedIcon(WebView view, Bitmap icon) {
      this.delegate.onPageIconChanged((TabWebView)view, icon);
   }

   /**
    * The page title is reported through the adapter's onPageFinished, not a title-specific method.
    */
   @Override
   public void onReceivedTitle(WebView view, String title) {
      this.delegate.onPageFinished((TabWebView)view, title);
   }

   /**
    * The touch icon URL and its precomposed flag are passed to the adapter's onPageHistoryChanged.
    */
   @Override
   public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
      this.delegate.onPageHistoryChanged((TabWebView)view, url, precomposed);
   }

   @Override
   public void onShowCustomView(View view, CustomViewCallback callback) {
      this.delegate.onShowCustomView(view, callback);
   }

   /**
    * requestedOrientation is dropped, so both onShowCustomView overloads reach the same
    * two-argument adapter call.
    */
   @Override
   public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
      this.delegate.onShowCustomView(view, callback);
   }

   /**
    * Returns the adapter's answer; true tells WebView that the callback will be invoked by the
    * adapter.
    */
   @Override
   public boolean onShowFileChooser(WebView view, ValueCallback callback, FileChooserParams params) {
      return this.delegate.onShowFileChooser((TabWebView)view, callback, params);
   }

   public void openFileChooser(ValueCallback<Uri> callback) {
      this.openFileChooser(callback, null, null);
   }

   public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
      this.openFileChooser(callback, acceptType, null);
   }

   public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
      this.delegate.openFileChooser(callback, acceptType, capture);
   }
}
