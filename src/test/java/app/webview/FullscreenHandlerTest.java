package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.valmeno.support.widget.DeviceInfo;

import app.webview2.TabWebView;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;
import mark.via.browser.WebVideoController;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class FullscreenHandlerTest {

    // A page's video going full screen shows the app's player over the screen; the video's size
    // the page reports turns the screen (a wide video: landscape) and the player takes the video's
    // controls; leaving full screen removes the player, tells the page and restores the orientation.
    @Test
    public void fullscreenVideoShowsThePlayer() {
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/video");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ViewGroup decor = (ViewGroup) fragment.requireActivity().getWindow().getDecorView();
        int before = fragment.requireActivity().getRequestedOrientation();
        boolean[] hidden = {false};

        View video = new View(fragment.requireContext());
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        DeviceInfo player = (DeviceInfo) video.getParent();
        assertSame(decor, player.getParent());
        assertTrue(video.getKeepScreenOn());

        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"120.5,1,1920,1080\"");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, fragment.requireActivity().getRequestedOrientation());
        assertSame(WebVideoController.of(webView), player.controllerCallback);
        assertEquals(120.5f, WebVideoController.of(webView).getDuration(), 0.01f);

        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertFalse(player.isAttachedToWindow());
        assertEquals(before, fragment.requireActivity().getRequestedOrientation());
    }
}
