package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.list.CheckableItem;
import app.list.ListItem;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PrivacyRowsTest {

    // The privacy page (general settings row 26) turns Global Privacy Control off from its shown state, and a tab
    // opened after it no longer sends it.
    @Test
    public void gpcRowTurnsTheSignalOffForNewTabs() {
        boolean before = AppAccessor.getPreferences().getPrivacySettings().isGpcEnabled();
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        PrivacySettingsFragment privacy = (PrivacySettingsFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 26);

        host.tap(privacy.recyclerView, item -> item instanceof CheckableItem && ((CheckableItem) item).getId() == 4);

        assertEquals(!before, AppAccessor.getPreferences().getPrivacySettings().isGpcEnabled());
        TabWebView webView = WebViewConfiguratorTest.showBrowser("https://www.example.org/").getTabController().getCurrent().getWebView();
        assertEquals(!before, (webView.getFlags() & 4) != 0);
    }
}
