/*
 * Forwards WebView window open and close events to the WindowCallback given at construction, and
 * both handlers return true. Close events are always forwarded. Create requests are forwarded only
 * when the view exists and is on screen and a result message is present; otherwise they are
 * dropped.
 */
package app.webview;

import android.os.Message;

import webclient.ChromeEventHandler;
import app.webview2.TabWebView;

public class WindowEventChromeClient extends ChromeEventHandler {

    public final WindowCallback callback;

    public WindowEventChromeClient(WindowCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onWindowClose(final TabWebView view) {
        callback.onCloseWindowRequested(view);
        return true;
    }

    @Override
    public boolean onCreateWindow(final TabWebView view, final boolean isDialog, final boolean isUserGesture,
                                  final Message resultMsg) {
        // A dropped request never reaches the callback, so its resultMsg is never sent.
        if (view != null && view.isShown() && resultMsg != null) {
            callback.onCreateWindowRequested(isDialog, isUserGesture, resultMsg);
        }
        return true;
    }

    public interface WindowCallback {
        void onCreateWindowRequested(boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onCloseWindowRequested(TabWebView view);
    }

}
