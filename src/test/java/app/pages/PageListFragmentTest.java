package app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.model.OfflinePage;
import app.tabs.TabsFragment;
import app.util.ClearHelper;
import app.util.FileUtils;
import mark.via.BrowserApp;
import mark.via.browser.BrowserScreenTest;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PageListFragmentTest {

    private static void savePage(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4".getBytes());
        }
        file.setLastModified(modified);
    }

    // The offline pages page lists the saved pages newest first, one section per day; back first
    // leaves selection mode before the screen may be left.
    @Test
    public void listsSavedPagesByDay() throws IOException, InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        File dir = new File(FileUtils.getOfflineDir(context));
        dir.mkdirs();
        long now = System.currentTimeMillis();
        savePage(dir, "older.pdf", now - 3 * DateUtils.DAY_IN_MILLIS);
        savePage(dir, "newer.pdf", now);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Bundle arguments = new Bundle();
        arguments.putInt("page", 3);
        FragmentUtils.showFragment(activity, TabsFragment.class, arguments, "tabs");
        PageListFragment[] page = new PageListFragment[1];
        for (int i = 0; i < 300 && (page[0] == null || page[0].adapter == null || page[0].adapter.getItemCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("tabs");
            if (tabs != null && tabs.isAdded()) {
                for (Fragment child : tabs.getChildFragmentManager().getFragments()) {
                    if (child instanceof PageListFragment) {
                        page[0] = (PageListFragment) child;
                    }
                }
            }
        }

        PageListFragment fragment = page[0];
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals("newer", ((OfflinePage) fragment.adapter.getItems().get(0)).getName());
        assertTrue(fragment.sectionAdapter.getHeaderAt(0).isLastInSection());
        assertEquals(0, fragment.sectionAdapter.getHeaderAt(1).getPositionInSection());
        // A row's date is its file's.
        String date = ClearHelper.formatDate(context, now);
        Ui.waitFor(() -> BrowserScreenTest.findText(fragment.recyclerView, date) != null);
        assertNotNull(BrowserScreenTest.findText(fragment.recyclerView, date));

        fragment.selectionModel.setEditable(true);
        assertFalse(fragment.canLeave());
        assertTrue(fragment.handleBackPressed());
        assertTrue(fragment.canLeave());
    }
}
