package app.ui;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.list.CheckableItem;
import app.list.ListItem;
import mark.via.ShadowWebSettingsCompat;
import mark.via.ShadowWebViewFeature;
import mark.via.browser.BrowserFragment;
import mark.via.browser.BrowserScreenTest;

@RunWith(RobolectricTestRunner.class)
public class ForceDarkRowTest {

    @After
    public void tearDown() {
        ShadowWebViewFeature.SUPPORTED.clear();
    }

    // In the system's night mode, the appearance page's dark pages switch (general settings row 6, its row 2) lets the
    // open tab's next page be darkened.
    @Test
    @Config(qualifiers = "night")
    public void darkPagesSwitchReachesTheTab() {
        ShadowWebViewFeature.SUPPORTED.add("ALGORITHMIC_DARKENING");
        BrowserFragment browser = BrowserScreenTest.start("https://www.example.org/");
        browser.runMenuItem(21);
        FragmentManager manager = browser.requireActivity().getSupportFragmentManager();
        SettingsSearchFragment root = (SettingsSearchFragment) top(manager);
        SettingsHost.row(root.recyclerView, item -> ((ListItem) item).getTitle().equals(root.getString(app.resources.ids.ResourceIds.settings_general)))
                .itemView.performClick();
        GeneralSettingsFragment general = (GeneralSettingsFragment) top(manager);
        SettingsHost.row(general.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 6).itemView.performClick();
        AppearanceFragment appearance = (AppearanceFragment) top(manager);
        SettingsHost.row(appearance.recyclerView, item -> item instanceof CheckableItem && ((CheckableItem) item).getId() == 2)
                .itemView.performClick();

        browser.openUrl("https://www.example.org/next", false);
        assertTrue(ShadowWebSettingsCompat.isAlgorithmicDarkeningAllowed(
                browser.getTabController().getCurrent().getWebView().getSettings()));
    }

    private static androidx.fragment.app.Fragment top(FragmentManager manager) {
        SettingsHost.idle();
        List<androidx.fragment.app.Fragment> all = manager.getFragments();
        return all.get(all.size() - 1);
    }
}
