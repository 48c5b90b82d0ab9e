package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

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
        ShadowWebViewCompat.Page frame = new ShadowWebViewCompat.Page();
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
    // With frames, "mark ads" runs the marker in each frame: the element a frame reports in this
    // marking session is offered, and the confirmed rule goes to the content filter.
    @Test
    public void markerRunsInFrames() throws Exception {
        ShadowWebViewFeature.SUPPORTED.add("DOCUMENT_START_SCRIPT");
        ShadowWebViewFeature.SUPPORTED.add("WEB_MESSAGE_LISTENER");
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/news");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        BrowserTab presenter = (BrowserTab) fragment.presenter;
        WebViewCompat.WebMessageListener via2 = ShadowWebViewCompat.LISTENERS.get(webView).get("via2");
        ShadowWebViewCompat.Page page = new ShadowWebViewCompat.Page();
        Uri origin = Uri.parse("https://www.example.org");
        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", presenter.secret).put("action", 101)
                .put("url", "https://www.example.org/news").toString()), origin, true, page);

        fragment.runMenuItem(23);
        MarkerController marker = MarkerController.forView(webView);
        assertTrue(page.sent.get(page.sent.size() - 1).contains("__setMarkerEnabled(true," + marker.session + ")"));
        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", presenter.secret).put("action", 102)
                .put("session", marker.session).put("host", "www.example.org").put("filter", "aside.promo").toString()),
                origin, true, page);
        assertEquals("aside.promo", presenter.markerFilter);
        fragment.runMenuItem(23);
        ShadowDialog.getLatestDialog().findViewById(IdRes.positiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String rules = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(presenter.contentFilter.getCustomRules())),
                java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(rules, rules.contains("www.example.org##aside.promo"));
    }

    // A user script whose @match fits the page is sent to the frame (the channel's exec) when the frame reports the
    // stage it runs at (load, 4), and not at document start; a script for other pages does not.
    @Test
    public void matchingUserScriptRunsInTheFrame() throws Exception {
        ShadowWebViewFeature.SUPPORTED.add("DOCUMENT_START_SCRIPT");
        ShadowWebViewFeature.SUPPORTED.add("WEB_MESSAGE_LISTENER");
        app.script.SyncManager dao = SharedHolder.getSettings().getScriptDao();
        dao.getSyncFlags(app.script2.Script.create("// ==UserScript==\n// @name Fits\n// @namespace t\n"
                + "// @match https://www.example.org/*\n// @run-at document-idle\n// ==/UserScript==\nwindow.fitsRan = 1;\n", null));
        dao.getSyncFlags(app.script2.Script.create("// ==UserScript==\n// @name Elsewhere\n// @namespace t\n"
                + "// @match https://other.example/*\n// ==/UserScript==\nwindow.elsewhereRan = 1;\n", null));
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/scripts");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewCompat.WebMessageListener via2 = ShadowWebViewCompat.LISTENERS.get(webView).get("via2");
        ShadowWebViewCompat.Page page = new ShadowWebViewCompat.Page();
        String secret = ((BrowserTab) fragment.presenter).secret;
        for (int stage : new int[]{1, 4}) {
            via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", secret).put("action", 101)
                    .put("runAt", stage).put("url", "https://www.example.org/scripts").toString()),
                    Uri.parse("https://www.example.org"), true, page);
            assertEquals(stage == 4, String.join("", page.sent).contains("window.fitsRan = 1;"));
        }
        assertFalse(String.join("", page.sent).contains("elsewhereRan"));
    }

    // Where frame scripts don't run, the page started in a tab reports its stages on "via"
    // (RunAtScript); a matching user script goes into the tab's web view at its stage.
    @Test
    public void matchingUserScriptRunsWithoutFrameScripts() throws Exception {
        SharedHolder.getSettings().getScriptDao().getSyncFlags(app.script2.Script.create("// ==UserScript==\n// @name Plain\n"
                + "// @namespace t\n// @match https://plain.example/*\n// ==/UserScript==\nwindow.plainRan = 1;\n", null));
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://plain.example/page");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://plain.example/page", null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("action:101"));

        ((app.bridge.ColorResolver) shadowOf(webView).getJavascriptInterface("via")).postMessage(
                ((BrowserTab) fragment.presenter).secret, new JSONObject().put("action", 101).put("runAt", 4).put("from", webView.getId()).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.plainRan = 1;"));
    }
}
