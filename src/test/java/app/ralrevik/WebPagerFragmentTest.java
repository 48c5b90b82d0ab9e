package app.ralrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.script.SyncManager;
import app.script2.Script;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;
import mark.via.browser.SharedHolder;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class WebPagerFragmentTest {

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        if (!parent.isAdded()) return null;
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    // The browser menu's page scripts item lists the scripts whose rules fit the page; tapping one
    // shows its page, where its status row turns it off.
    @Test
    public void listsThePageScriptsAndTurnsOneOff() {
        SyncManager dao = SharedHolder.getSettings().getScriptDao();
        int id = dao.getSyncFlags(Script.create("// ==UserScript==\n// @name Paged\n// @namespace test\n"
                + "// @match https://pager.example/*\n// ==/UserScript==\n", null));
        dao.getSyncFlags(Script.create("// ==UserScript==\n// @name Other\n// @namespace test\n"
                + "// @match https://other.example/*\n// ==/UserScript==\n", null));

        BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://pager.example/page");
        browser.runMenuItem(40);
        Ui.waitFor(() -> browser.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WebPagerFragment));
        WebPagerFragment sheet = null;
        for (Fragment f : browser.getChildFragmentManager().getFragments()) {
            if (f instanceof WebPagerFragment) sheet = (WebPagerFragment) f;
        }
        final WebPagerFragment shown = sheet;
        Ui.waitFor(() -> child(shown, SiteScriptsFragment.class) != null
                && child(shown, SiteScriptsFragment.class).adapter.getItemCount() > 0);
        SiteScriptsFragment scripts = child(shown, SiteScriptsFragment.class);
        assertEquals(1, scripts.adapter.getItemCount());

        RecyclerView list = scripts.listView;
        Ui.row(list, 0).itemView.performClick();
        Ui.waitFor(() -> shown.viewPager.getCurrentItem() == 1 && child(shown, SiteInfoFragment.class) != null
                && child(shown, SiteInfoFragment.class).adapter.getItemCount() > 0);
        SiteInfoFragment info = child(shown, SiteInfoFragment.class);
        assertTrue(dao.getEntryById(id).isEnabled());

        Ui.row(info.listView, 0).itemView.performClick();
        Ui.waitFor(() -> !dao.getEntryById(id).isEnabled());
        assertFalse(dao.getEntryById(id).isEnabled());
    }
}
