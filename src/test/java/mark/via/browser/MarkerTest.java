package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.bookmarks2.MarkerScripts;
import app.bridge.ColorResolver;
import app.resources.ids.IdRes;
import app.webview.ResourceInterceptClientTest;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class MarkerTest {

    // The menu's "mark ads" starts the page's marker; the element the user taps is reported, the
    // menu item again asks for it, and the confirmed rule hides the element now and goes to the
    // content filter, whose style sheet hides it when the page loads again.
    @Test
    public void markedElementIsHiddenOnReload() throws Exception {
        String page = "https://www.example.org/news";
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser(page);
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        BrowserTab presenter = (BrowserTab) fragment.presenter;
        ColorResolver bridge = (ColorResolver) shadowOf(webView).getJavascriptInterface("via");

        fragment.runMenuItem(23);
        assertEquals(MarkerScripts.INSTANCE.enableMarkerScript(), shadowOf(webView).getLastEvaluatedJavascript());
        bridge.postMessage(presenter.secret, "{\"action\":102,\"host\":\"www.example.org\",\"filter\":\"div.ad-box\"}");
        shadowOf(Looper.getMainLooper()).idle();
        fragment.runMenuItem(23);
        assertEquals(MarkerScripts.INSTANCE.getMarkerFilterScript(), shadowOf(webView).getLastEvaluatedJavascript());
        bridge.postMessage(presenter.secret, "{\"action\":103,\"host\":\"www.example.org\",\"filter\":\"div.ad-box\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(IdRes.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MarkerScripts.INSTANCE.disableMarkerScript(), shadowOf(webView).getLastEvaluatedJavascript());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, page, null);
        WebResourceResponse css = client.shouldInterceptRequest(webView,
                ResourceInterceptClientTest.request("https://www.example.org/via_inject_blocker.css"));
        String style = new String(css.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(style, style.matches("(?s)(.*[,}])?div\\.ad-box[,{].*"));
    }
}
