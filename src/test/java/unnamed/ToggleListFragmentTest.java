package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.list.CheckableItem;
import app.ui.SettingsHost;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class ToggleListFragmentTest {

    // The settings root's display page: its first switch (row 9) turns safe browsing off, and a tab opened after it
    // has safe browsing off.
    @Test
    public void safeBrowsingRowReachesTheTabs() {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_display);
        ToggleListFragment display = (ToggleListFragment) host.current();

        host.tap(display.recyclerView, item -> item instanceof CheckableItem && ((CheckableItem) item).getId() == 9);

        TabWebView webView = WebViewConfiguratorTest.showBrowser("https://www.example.org/").getTabController().getCurrent().getWebView();
        assertEquals(false, webView.getSettings().getSafeBrowsingEnabled());
    }
}
