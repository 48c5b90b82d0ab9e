package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.list.ListItem;
import app.resources.ids.IdRes;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class HomepageRowTest {

    // The general settings' home page row keeps the chosen page, and a browser screen opened without an address opens it.
    @Test
    public void chosenHomePageOpensInANewBrowserScreen() {
        SettingsHost host = new SettingsHost(GeneralSettingsFragment.class);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();

        host.tap(general.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 10);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        choices.performItemClick(null, 1, 1);
        SettingsHost.idle();

        TabWebView webView = WebViewConfiguratorTest.showBrowser(null).getTabController().getCurrent().getWebView();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }
}
