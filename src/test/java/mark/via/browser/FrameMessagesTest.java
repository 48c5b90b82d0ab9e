package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewOutcomeReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ids.IdRes;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;
import mark.via.ShadowWebViewCompat;
import mark.via.ShadowWebViewFeature;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class FrameMessagesTest {

    @After
    public void noFrameScripts() {
        ShadowWebViewFeature.SUPPORTED.clear();
        ShadowWebViewCompat.LISTENERS.clear();
        ShadowWebViewCompat.SCRIPTS.clear();
    }

    // Where the web view runs scripts in a page's frames, each tab gets the app's frame scripts
    // and their channel: a frame's video report reaches the video controller, a login typed into
    // a frame's form is offered to the password store, and a frame that goes away takes its video
    // with it.
    @Test
    public void frameMessagesReachThePageFeatures() throws Exception {
        ShadowWebViewFeature.SUPPORTED.add("DOCUMENT_START_SCRIPT");
        ShadowWebViewFeature.SUPPORTED.add("WEB_MESSAGE_LISTENER");
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/watch");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        BrowserTab presenter = (BrowserTab) fragment.presenter;
        assertTrue(ShadowWebViewCompat.SCRIPTS.get(webView).contains("__VIA_FRAMES"));
        WebViewCompat.WebMessageListener via2 = ShadowWebViewCompat.LISTENERS.get(webView).get("via2");
        JavaScriptReplyProxy frame = new JavaScriptReplyProxy() {
            public void postMessage(String message) {
            }

            public void postMessage(byte[] message) {
            }

            public void executeJavaScript(String script, WebViewOutcomeReceiver<String, androidx.webkit.JavaScriptExecutionException> callback) {
            }
        };
        Uri origin = Uri.parse("https://player.example.org");
        String secret = presenter.secret;

        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", secret).put("action", 101)
                .put("runAt", "document-start").put("url", "https://player.example.org/embed").put("frame", 1).toString()), origin, false, frame);
        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", secret).put("action", 116)
                .put("target", 3).put("duration", 60).put("width", 1280).put("height", 720).put("priority", 2)
                .put("active", true).put("frame", 1).toString()), origin, false, frame);
        assertTrue(WebVideoController.of(webView).hasVideo());
        assertEquals(60f, WebVideoController.of(webView).getDuration(), 0.01f);

        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", secret).put("action", 110)
                .put("url", "https://player.example.org/login").put("user", "bob").put("pass", "pw1").put("frame", 1).toString()),
                origin, false, frame);
        Dialog offer = PageImageActionsTest.waitForDialog(null);
        assertEquals(3, ((ListView) offer.findViewById(IdRes.list)).getAdapter().getCount());

        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", secret).put("action", 113)
                .put("frame", 1).toString()), origin, false, frame);
        assertFalse(WebVideoController.of(webView).hasVideo());
    }
}
