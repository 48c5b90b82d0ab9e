package app.ui;

import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.list.ListItem;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class GeneralRowsTest {

    // The general settings, opened from the settings root that the browser menu's settings button opens: each of its
    // rows that names a screen opens it.
    @Test
    public void rowsOpenTheirScreens() {
        BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        browser.onMenuResult(21, 1);
        FragmentManager manager = browser.requireActivity().getSupportFragmentManager();
        SettingsSearchFragment root = (SettingsSearchFragment) top(manager);
        SettingsHost.row(root.recyclerView, item -> ((ListItem) item).getTitle().equals(root.getString(app.resources.ids.ResourceIds.settings_general)))
                .itemView.performClick();
        GeneralSettingsFragment general = (GeneralSettingsFragment) top(manager);

        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(2, UserAgentListFragment.class);
        screens.put(4, app.filters.ui.ContentBlockFragment.class);
        screens.put(5, app.settings.ui.SiteSettingsFragment.class);
        screens.put(6, AppearanceFragment.class);
        screens.put(19, ShortcutSettingsFragment.class);
        screens.put(26, PrivacySettingsFragment.class);
        screens.put(28, app.browser.menu.ShortcutSettingsFragment.class);
        screens.put(30, FlagsFragment.class);
        screens.put(31, SettingsListFragment.class);
        screens.put(32, SettingsFragment.class);
        screens.put(34, app.apiconfig.SettingsFragment.class);
        screens.put(35, FontListFragment.class);
        screens.put(36, app.account.ImportExportFragment.class);
        screens.put(37, app.browser.menu.MenuSelectFragment.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            SettingsHost.row(general.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == screen.getKey())
                    .itemView.performClick();
            SettingsHost.idle();
            assertSame("row " + screen.getKey(), screen.getValue(), top(manager).getClass());
            manager.popBackStackImmediate();
        }
    }

    private static Fragment top(FragmentManager manager) {
        SettingsHost.idle();
        List<Fragment> all = manager.getFragments();
        return all.get(all.size() - 1);
    }
}
