package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.valmeno.wormhole.UserAgentPreset;

import app.list.CheckItem;
import app.list.ListItem;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class UserAgentRowTest {

    // The general settings' user agent list (row 2): the agent picked there is what the open tab's next page sends.
    @Test
    public void pickedAgentReachesTheTab() {
        BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        UserAgentListFragment agents = (UserAgentListFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 2);

        host.tap(agents.recyclerView, item -> item instanceof CheckItem
                && ((CheckItem) item).getId() == UserAgentPreset.IPHONE.getPresetId());

        browser.openUrl("https://www.example.org/next", false);
        assertEquals(UserAgentPreset.IPHONE.getUserAgent(),
                browser.getTabController().getCurrent().getWebView().getSettings().getUserAgentString());
    }
}
