package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.di.AppAccessor;
import app.list.ListItem;
import app.settings3.SettingsData;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class SearchEngineRowTest {

    // The search engines list (general settings, then the row of its options page) keeps the picked engine, and the
    // browser screen searches with it.
    @Test
    public void pickedEngineIsTheBrowsersSearch() throws Exception {
        BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        String before = browser.getSearchTemplate();
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        SettingsListFragment options = (SettingsListFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 31);
        EngineListFragment engines = (EngineListFragment) host.tap(options.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 1);
        List<?> items = ((com.drakeet.multitype.MultiTypeAdapter) engines.recyclerView.getAdapter()).getItems();
        for (int i = 0; i < 200 && items.size() < 2; i++) {
            Thread.sleep(10);
            SettingsHost.idle();
        }
        int current = AppAccessor.getPreferences().getSelectedEngineId();
        SettingsData other = null;
        for (Object item : items) {
            if (item instanceof SettingsData && ((SettingsData) item).getId() != current) {
                other = (SettingsData) item;
                break;
            }
        }
        SettingsData picked = other;

        host.tap(engines.recyclerView, item -> item == picked);

        assertEquals(picked.getId(), AppAccessor.getPreferences().getSelectedEngineId());
        assertNotEquals(before, browser.getSearchTemplate());
    }
}
