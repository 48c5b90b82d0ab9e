package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.WebSettings;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.list.CheckableItem;
import app.list.ListItem;
import app.resources.ids.IdRes;
import app.settings.ui.ListSettingsFragment;
import app.settings.ui.SiteSettingsFragment;
import app.settings.ui.ToggleSettingsFragment2;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class SiteContentRowsTest {

    // The site settings' JavaScript page (row 8) flips JavaScript from its shown state, and its images page (row 2)
    // turns images off: the open tab's next page takes both.
    @Test
    public void javaScriptAndImagesPagesReachTheOpenTab() {
        BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        WebSettings page = browser.getTabController().getCurrent().getWebView().getSettings();
        boolean javaScript = page.getJavaScriptEnabled();
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        SiteSettingsFragment site = (SiteSettingsFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 5);

        ToggleSettingsFragment2 scripts = (ToggleSettingsFragment2) host.tap(site.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 8);
        host.tap(scripts.recyclerView, item -> item instanceof CheckableItem);
        host.activity.getSupportFragmentManager().popBackStackImmediate();
        ListSettingsFragment images = (ListSettingsFragment) host.tap(site.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 2);
        host.tap(images.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(IdRes.list)).performItemClick(null, 1, 1);

        browser.openUrl("https://www.example.org/next", false);
        assertEquals(!javaScript, page.getJavaScriptEnabled());
        assertFalse(page.getLoadsImagesAutomatically());
    }
}
