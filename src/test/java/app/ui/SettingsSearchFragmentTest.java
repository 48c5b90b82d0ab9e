package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.list.ListItem;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class SettingsSearchFragmentTest {

    // The browser menu's settings button opens the settings root; its general row opens the general settings, and
    // words of a setting's title find that setting, whose result opens its screen aimed at its row.
    @Test
    public void rootOpensItsPagesAndSearchFindsASetting() {
        BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        browser.onMenuResult(21, 1);
        FragmentManager manager = browser.requireActivity().getSupportFragmentManager();
        SettingsSearchFragment root = (SettingsSearchFragment) top(manager);

        SettingsHost.row(root.recyclerView, item -> ((ListItem) item).getTitle().equals(root.getString(app.resources.ids.ResourceIds.settings_general)))
                .itemView.performClick();
        assertSame(GeneralSettingsFragment.class, top(manager).getClass());
        manager.popBackStackImmediate();

        root.searchBox.setText("item 33");
        SettingsHost.idle();
        List<?> results = root.adapter.getItems();
        assertEquals(root.getString(app.resources.ids.R.string.Sc), ((ListItem) results.get(0)).getTitle());
        SettingsHost.row(root.recyclerView, item -> item == results.get(0)).itemView.performClick();
        Fragment opened = top(manager);
        assertSame(GeneralSettingsFragment.class, opened.getClass());
        assertEquals(33, opened.requireArguments().getInt("settings_search_target"));
    }

    private static Fragment top(FragmentManager manager) {
        SettingsHost.idle();
        List<Fragment> all = manager.getFragments();
        return all.get(all.size() - 1);
    }
}
