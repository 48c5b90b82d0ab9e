package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;
import reader.ReaderColorStore;
import scripts.ReaderScripts;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class ReadModeControllerTest {

    public static void answer(TabWebView webView, String result) {
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The menu's reader mode item asks the page for its state, enters the reader when the page is
    // not in it (the reader's style with the font size of the settings goes in, its colour is the
    // page's), and leaves it when the page already shows it.
    @Test
    public void menuTogglesReaderMode() {
        String url = "https://www.example.org/article";
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser(url);
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();

        fragment.runMenuItem(16);
        assertEquals(ReaderScripts.QUERY, shadowOf(webView).getLastEvaluatedJavascript());
        answer(webView, "1");
        assertEquals(ReaderScripts.ENTER, shadowOf(webView).getLastEvaluatedJavascript());
        answer(webView, "0");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("font-size:18px"));
        assertTrue(ReaderColorStore.getInstance().colors.containsKey(url));
        int background = fragment.tabs.getReaderBackgroundColor() == 0 ? Color.WHITE : fragment.tabs.getReaderBackgroundColor();
        assertEquals(background, ((BrowserTab) fragment.presenter).themeColor);

        fragment.runMenuItem(16);
        answer(webView, "3");
        assertEquals(ReaderScripts.EXIT, shadowOf(webView).getLastEvaluatedJavascript());
        answer(webView, "0");
        assertFalse(ReaderColorStore.getInstance().colors.containsKey(url));
    }
}
