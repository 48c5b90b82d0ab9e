package app.ralrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.script.SyncManager;
import app.script2.Script;
import mark.via.BrowserApp;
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

    // The page's scripts sheet lists the scripts whose rules fit the page; tapping one shows its
    // page, where its status row turns it off.
    @Test
    public void listsThePageScriptsAndTurnsOneOff() {
        SyncManager dao = SharedHolder.getSettings().getScriptDao();
        int id = dao.getSyncFlags(Script.create("// ==UserScript==\n// @name Paged\n// @namespace test\n"
                + "// @match https://pager.example/*\n// ==/UserScript==\n", null));
        dao.getSyncFlags(Script.create("// ==UserScript==\n// @name Other\n// @namespace test\n"
                + "// @match https://other.example/*\n// ==/UserScript==\n", null));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Fragment host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(FragmentUtils.CONTAINER_ID, host).commitNow();
        WebPagerFragment sheet = WebPagerFragment.newInstance("https://pager.example/page");
        sheet.show(host.getChildFragmentManager(), null);
        Ui.waitFor(() -> child(sheet, SiteScriptsFragment.class) != null
                && child(sheet, SiteScriptsFragment.class).adapter.getItemCount() > 0);
        SiteScriptsFragment scripts = child(sheet, SiteScriptsFragment.class);
        assertEquals(1, scripts.adapter.getItemCount());

        RecyclerView list = scripts.listView;
        Ui.row(list, 0).itemView.performClick();
        Ui.waitFor(() -> sheet.viewPager.getCurrentItem() == 1 && child(sheet, SiteInfoFragment.class) != null
                && child(sheet, SiteInfoFragment.class).adapter.getItemCount() > 0);
        SiteInfoFragment info = child(sheet, SiteInfoFragment.class);
        assertTrue(dao.getEntryById(id).isEnabled());

        Ui.row(info.listView, 0).itemView.performClick();
        Ui.waitFor(() -> !dao.getEntryById(id).isEnabled());
        assertFalse(dao.getEntryById(id).isEnabled());
    }
}
