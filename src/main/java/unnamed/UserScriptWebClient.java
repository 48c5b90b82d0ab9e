/*
 * Watches page loads in a TabWebView and reports them to a UserScriptListener. A load that
 * starts on an http(s) URL ending in ".user.js" is reported as a user-script link. Each start, and
 * each finish, is classified as a script page or not by ScriptPageUtils.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import app.webview2.TabWebView;

public class UserScriptWebClient extends WebChromeClientAdapter {
   public final UserScriptListener listener;

   public UserScriptWebClient(UserScriptListener listener) {
      this.listener = listener;
   }

   @Override
   public void onPageFinished2(TabWebView webView, String url) {
      if (ScriptPageUtils.isScriptPage(webView.getContext(), url)) {
         this.listener.onScriptPage(webView);
      }
   }

   @Override
   public void onPageStarted(TabWebView webView, String url, Bitmap favicon) {
      // A null or empty URL fires no callback. A .user.js URL fires onUserScriptUrl and then one
      // of the two page callbacks as well.
      if (url != null && !url.isEmpty()) {
         if ((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".user.js")) {
            this.listener.onUserScriptUrl(url);
         }

         if (ScriptPageUtils.isScriptPage(webView.getContext(), url)) {
            this.listener.onScriptPage(webView);
         } else {
            this.listener.onNonScriptPage(webView);
         }
      }
   }

   public interface UserScriptListener {
      void onUserScriptUrl(String url);

      void onScriptPage(WebView webView);

      void onNonScriptPage(WebView webView);
   }
}
