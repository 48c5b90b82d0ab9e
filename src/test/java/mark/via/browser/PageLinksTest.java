package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.webview2.TabWebView;
import mark.via.BrowserApp;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PageLinksTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Opening a user script's link in a tab offers to install it; OK saves it, and it runs on the
    // pages its rules name.
    @Test
    public void userScriptLinkOffersInstall() throws Exception {
        String link = server.url("/hello.user.js").toString();
        server.enqueue(new MockResponse().setBody("// ==UserScript==\n// @name Linked\n// @namespace test\n// @version 2.0\n"
                + "// @match https://linked.example/*\n// ==/UserScript==\ndocument.title = 'hi';\n"));
        BrowserFragment fragment = BrowserScreenTest.start("https://www.example.org/");
        Context context = fragment.requireContext();
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        Dialog before = ShadowDialog.getLatestDialog();

        shadowOf(webView).getWebViewClient().onPageStarted(webView, link, null);

        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(Ui.clickInDialog(context.getString(android.R.string.ok)));
        Ui.waitFor(() -> SharedHolder.getSettings().findByUrl("https://linked.example/page") != null);
        assertEquals("/hello.user.js", server.takeRequest().getPath());
    }

    // The home page's search box searches its words as typed ones in the tab; a swipe down on the
    // home page (no words) opens the screen's input; its logo opens the bookmarks.
    @Test
    public void homePageSearchBoxSearches() {
        BrowserFragment fragment = BrowserScreenTest.start("https://www.example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();

        // The web view reports the page's via: address as a scheme it can't load (-10).
        unsupported(webView, "via://search?q=hello%20world");
        assertTrue(BrowserScreenTest.loadedUrl(fragment), BrowserScreenTest.loadedUrl(fragment).endsWith("=hello%20world"));

        unsupported(webView, "via://search");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull(BrowserScreenTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                fragment.getString(app.resources.ids.ResourceIds.address_go)));

        // Its logo (via://bookmarks) opens the bookmarks.
        unsupported(webView, "via://bookmarks");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.util.List<androidx.fragment.app.Fragment> shown = fragment.requireActivity().getSupportFragmentManager().getFragments();
        assertEquals(app.tabs.TabsFragment.class, shown.get(shown.size() - 1).getClass());
    }

    // Selected text searched from the page's selection menu opens in a new tab with the engine the
    // settings chose, as the same words typed in the address bar do.
    @Test
    public void selectedTextSearchUsesTheChosenEngine() {
        BrowserFragment fragment = BrowserScreenTest.start("https://www.example.org/");
        app.di.AppAccessor.getPreferences().setSelectedEngineId(-3);
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        for (app.action.ActionItem item : webView.actionItems) {
            if (item.getId() == app.webview.WebViewConfigurator.MENU_ID_WEB_SEARCH) {
                webView.actionItemListener.onActionItemClick(item, "hello world");
            }
        }
        assertEquals(app.bookmarks2.UrlHelper.INSTANCE.sanitizeUrl("hello world", fragment.getSearchTemplate()),
                BrowserScreenTest.loadedUrl(fragment));
    }

    // The text size the menu's text size page sets reaches the tab: the next page it loads shows
    // at the new size.
    @Test
    public void textSizeReachesTheOpenTab() {
        BrowserFragment fragment = BrowserScreenTest.start("https://www.example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        fragment.runMenuItem(29);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.util.List<androidx.fragment.app.Fragment> shown = fragment.requireActivity().getSupportFragmentManager().getFragments();
        app.settings.ui.FontSizeSettingsFragment page = (app.settings.ui.FontSizeSettingsFragment) shown.get(shown.size() - 1);
        page.viewModel.setLimit(150);
        fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        fragment.openUrl("https://www.example.org/next", false);
        assertEquals(150, webView.getSettings().getTextZoom());
    }

    // The home page's search box asks for suggestions as its words are typed (action 106 on
    // "via", under the secret the home page is given): a visited page that fits goes to its list.
    @Test
    public void homePageSearchBoxSuggests() {
        BrowserFragment fragment = BrowserScreenTest.start("https://example.org/visited");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Visited page");
        fragment.openUrl(fragment.getHomeUrl(), false);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BrowserScreenTest.loadedUrl(fragment));
        String secret = ((BrowserTab) fragment.presenter).secret;
        assertEquals("window.__VIA_SECRET__=\"" + secret + "\"", shadowOf(webView).getLastEvaluatedJavascript());

        ((app.bridge.ColorResolver) shadowOf(webView).getJavascriptInterface("via"))
                .postMessage(secret, "{\"action\":106,\"text\":\"visit\"}");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("OpenSuggestion.pushSuggestions([\"https:\\/\\/example.org\\/visited\"])",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    private static void unsupported(TabWebView webView, String url) {
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new android.webkit.WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME; }
            public CharSequence getDescription() { return "unsupported"; }
        });
    }
}
