/*
 * Shows a page's fullscreen custom view in a black container placed over the activity's decor
 * view, and tears it down again. showCustomView builds the container and a VideoPlayerConfig for
 * the host's current web view, then switches the host into fullscreen mode. onHideCustomView
 * undoes each step, restores the saved orientation and tells the page through the stored callback.
 * fullscreenContainer doubles as the shown flag, so at most one custom view is up at a time. After
 * destroy, new views are refused and the host is not switched back out of fullscreen.
 */
package app.webview;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import app.resources.ids.LayoutRes;
import app.storage.WebViewSettings;
import app.util.ConnectivityUtils;
import app.webview2.TabWebView;

import com.valmeno.support.widget.DeviceInfo;

import mark.via.browser.VideoPlayerConfig;

import webclient.ChromeEventHandler;

public class FullscreenHandler extends ChromeEventHandler {

    public final FullscreenHost host;
    public final WebViewSettings settings;
    public final Activity activity;

    public VideoPlayerConfig fullscreenHelper;
    public DeviceInfo fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Requested orientation saved at show time and restored on hide.
     */
    public int originalOrientation;
    /**
     * Elapsed-realtime of the last show; onHideCustomView compares against it to count quick
     * toggles.
     */
    public long showTime;
    /**
     * Number of consecutive show/hide cycles shorter than 800 ms; any slower cycle resets it to 0.
     */
    public int rapidToggleCount;

    public boolean destroyed;

    public FullscreenHandler(Activity activity, WebViewSettings settings, FullscreenHost host) {
        this.activity = activity;
        this.settings = settings;
        this.host = host;
    }

    /**
     * Sets destroyed first, so the hide below skips host.setFullscreenMode(false) and later show
     * calls are refused.
     */
    public void destroy() {
        destroyed = true;
        onHideCustomView();
    }

    public boolean isCustomViewShown() {
        return fullscreenContainer != null;
    }

    public boolean isInPipMode() {
        return fullscreenContainer != null && fullscreenContainer.isPipShowing();
    }

    /**
     * Notify Web that the custom view is hidden, ignoring callback exceptions.
     */
    public final void notifyCustomViewHidden(WebChromeClient.CustomViewCallback callback) {
        try {
            if (callback != null)
                callback.onCustomViewHidden();
        } catch (Exception ignored) {
        }
    }

    public void setPipMode(boolean enable) {
        if (fullscreenContainer != null)
            fullscreenContainer.setInPipMode(enable);
    }

    @Override
    public View getVideoLoadingView() {
        return LayoutInflater.from(activity).inflate(LayoutRes.VIDEO_LOADING,
                activity.findViewById(android.R.id.content), false);
    }

    @Override
    public boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Refused views still get onCustomViewHidden, so the page is not left waiting for a view
        // that never appears; true is returned on every path.
        if (destroyed || view == null || isCustomViewShown()) {
            notifyCustomViewHidden(callback);
            return true;
        }
        TabWebView webView = host.getCurrentWebView();
        if (webView == null) {
            notifyCustomViewHidden(callback);
            return true;
        }
        showTime = SystemClock.elapsedRealtime();
        // Repeated quick toggling resets the fullscreen orientation setting
        if (rapidToggleCount > 1) {
            settings.setFullscreenOrientation(0);
        }
        originalOrientation = activity.getRequestedOrientation();
        customViewCallback = callback;
        view.setKeepScreenOn(true);
        fullscreenContainer = new DeviceInfo(activity);
        fullscreenContainer.setBackgroundColor(Color.BLACK);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.addView(fullscreenContainer, params);
        // The custom view goes in at index 0, and onHideCustomView relies on getChildAt(0) being
        // this view.
        fullscreenContainer.addView(view, 0, new FrameLayout.LayoutParams(params));
        fullscreenContainer.setTitle(webView.getTitle());
        // Private tabs get neither gestures nor the toolbar, whatever the gesture setting says.
        boolean isPrivateTab = host.isPrivate();
        fullscreenHelper = new VideoPlayerConfig()
                .setController(fullscreenContainer)
                .setWebView(webView)
                .setOrientation(originalOrientation)
                .setGesturesEnabled(!isPrivateTab && settings.isVideoGesturesEnabled())
                .setToolbarEnabled(!isPrivateTab);
        fullscreenHelper.apply();
        host.setFullscreenMode(true);
        return true;
    }

    @Override
    public boolean onHideCustomView() {
        if (!isCustomViewShown())
            return true;
        // Measured before teardown. Shown at 10,000 ms and hidden at 10,500 ms gives 500, which is
        // under 800, so the count rises; after two such cycles the next show resets the
        // orientation setting.
        long elapsed = SystemClock.elapsedRealtime() - showTime;
        fullscreenHelper.release();
        fullscreenHelper = null;
        rapidToggleCount = elapsed < 800 ? rapidToggleCount + 1 : 0;
        ConnectivityUtils.restoreOrientation(activity, originalOrientation);
        fullscreenContainer.getChildAt(0).setKeepScreenOn(false);
        ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();
        if (parent != null) {
            parent.removeView(fullscreenContainer);
        }
        fullscreenContainer.removeAllViews();
        fullscreenContainer = null;
        // The field is cleared before notifying and the container is already null, so a re-entrant
        // hide from the callback returns early instead of notifying twice.
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        notifyCustomViewHidden(callback);
        if (!destroyed && !isCustomViewShown()) {
            host.setFullscreenMode(false);
        }
        return true;
    }

    // region Interface

    /**
     * 全屏/PiP 状态与父 Activity 之间的回调接口。
     */
    public interface FullscreenHost {
        TabWebView getCurrentWebView();

        boolean isPrivate();

        void setFullscreenMode(boolean fullscreen);
    }

    // endregion
}
