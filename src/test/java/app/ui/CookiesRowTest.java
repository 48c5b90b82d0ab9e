package app.ui;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.list.CheckableItem;
import app.list.ListItem;
import app.settings.ui.SiteSettingsFragment;
import app.settings.ui.SwitchSettingsFragment;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class CookiesRowTest {

    // The site settings' cookies page (general settings row 5, then row 9) turns cookies off from their shown state,
    // and the browser takes cookies so from the next tab on.
    @Test
    public void cookiesSwitchReachesTheCookieManager() {
        app.storage.WebSettingsFlags flags = AppAccessor.getPreferences().getFlags();
        flags.setCookiesEnabled(true);
        AppAccessor.getPreferences().saveWebSettingsFlags(flags);
        boolean before = true;
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        SiteSettingsFragment site = (SiteSettingsFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 5);
        SwitchSettingsFragment cookies = (SwitchSettingsFragment) host.tap(site.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 9);

        host.tap(cookies.recyclerView, item -> item instanceof CheckableItem && ((CheckableItem) item).getId() == 1);

        assertEquals(!before, AppAccessor.getPreferences().getFlags().isCookiesEnabled());
        WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        assertEquals(!before, CookieManager.getInstance().acceptCookie());
    }
}
