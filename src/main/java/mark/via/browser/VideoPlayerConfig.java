/*
 * Configures a DeviceInfo video controller for one WebView through chained setters. apply() pushes
 * orientation and per-hostname gesture and toolbar flags, then asks the WebView's shared
 * WebVideoController to prepare with syncState as its callback. From then on, syncState refreshes
 * aspect ratio, speed adjustment, progress gestures and the controller callback each time the
 * tracked video changes. release() undoes the link.
 */
package mark.via.browser;

import android.webkit.WebView;

import app.bookmarks2.UrlHelper;

import com.valmeno.support.widget.DeviceInfo;

import app.util.ClearHelper;

public class VideoPlayerConfig {
    public WebView webView;
    public DeviceInfo controller;
    public boolean gesturesEnabled;
    public boolean toolbarEnabled;
    public int orientation;

    {
        // Orientation stays -1 unless setOrientation is called, and apply() passes it on
        // unchanged.
        orientation = -1;
    }

    public VideoPlayerConfig setController(DeviceInfo controller) {
        this.controller = controller;
        return this;
    }

    public VideoPlayerConfig setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    public VideoPlayerConfig setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
        return this;
    }

    public void apply() {
        controller.setSystemOrientation(orientation);
        String url = UrlHelper.INSTANCE.getHostname(webView.getUrl());
        controller.setVolumeGestureEnabled(gesturesEnabled && ClearHelper.supportsVolumeGesture(url));
        controller.setBrightnessGestureEnabled(gesturesEnabled && ClearHelper.supportsVolumeGesture(url));
        controller.setToolbarEnabled(toolbarEnabled && ClearHelper.supportsToolbar(url));
        // prepare may call syncState immediately and again on later video changes until release()
        // stops tracking.
        WebVideoController.of(webView).prepare(this::syncState);
    }

    public void release() {
        // The controller callback is cleared first, and stopTracking then drops the prepare
        // callback, so syncState cannot re-attach the tracker afterwards.
        controller.setControllerCallback(null);
        WebVideoController.of(webView).stopTracking();
    }

    public VideoPlayerConfig setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public VideoPlayerConfig setToolbarEnabled(boolean toolbarEnabled) {
        this.toolbarEnabled = toolbarEnabled;
        return this;
    }

    public final void syncState() {
        WebVideoController tracker = WebVideoController.of(webView);
        String url = UrlHelper.INSTANCE.getHostname(webView.getUrl());
        int width = tracker.getWidth();
        int height = tracker.getHeight();
        // Each missing dimension is replaced on its own. Only when both are zero or negative is
        // the ratio 16:9. Width 0 with height 720 gives 16:720.
        controller.setAspectRatio(width <= 0 ? 16 : width, height <= 0 ? 9 : height);
        // The tracker becomes the controller's callback only while a video is known. Without one,
        // the controller's commands have no target.
        if (tracker.hasVideo()) {
            controller.setSpeedAdjustable(ClearHelper.supportsSpeedAdjust(url));
            controller.setProgressGestureEnabled(
                    gesturesEnabled && ClearHelper.supportsProgressGesture(url));
            controller.setControllerCallback(tracker);
        } else {
            controller.setControllerCallback(null);
        }
    }
}
