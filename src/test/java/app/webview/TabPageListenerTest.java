package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.FaviconUtils;
import app.webview2.TabWebView;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;
import mark.via.browser.BrowserTab;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class TabPageListenerTest {

    // The page's title reaches the screen's presenter as the page reports it, and the page's icon
    // is kept as the favicon of its URL.
    @Test
    public void titleAndFaviconOfThePage() throws Exception {
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://www.example.org/page");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        BrowserTab presenter = (BrowserTab) fragment.presenter;

        chrome.onReceivedTitle(webView, "Example page");
        assertEquals("Example page", presenter.pageTitle);

        chrome.onReceivedIcon(webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        File icon = new File(FaviconUtils.getFaviconPath(fragment.requireContext(), webView.getUrl()));
        for (int i = 0; i < 50 && !icon.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(icon.exists());
    }
}
