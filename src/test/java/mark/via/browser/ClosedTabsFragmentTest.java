package mark.via.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.restore.TabRecord;
import app.restore.TabStore;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class ClosedTabsFragmentTest {

    private static TabRecord record(String id, long visitedAt) {
        TabRecord record = new TabRecord(id);
        record.setUrl("https://example.com/" + id);
        record.setTitle(id);
        record.setLastVisitedAt(visitedAt);
        return record;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // Closed tabs show newest first, one section per day; tapping one leaves the screen and posts
    // its id under "restore_tabs" for the browser to reopen.
    @Test
    public void listsClosedTabsByDayAndTapRestores() throws InterruptedException {
        TabStore store = AppAccessor.getAdBlocker();
        long now = System.currentTimeMillis();
        store.add(record("older", now - 2 * DateUtils.DAY_IN_MILLIS));
        store.add(record("newer", now));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Bundle[] result = new Bundle[1];
        activity.getSupportFragmentManager().setFragmentResultListener("restore_tabs", activity, (key, bundle) -> result[0] = bundle);
        FragmentUtils.show(activity, ClosedTabsFragment.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ClosedTabsFragment fragment = (ClosedTabsFragment) activity.getSupportFragmentManager().findFragmentById(FragmentUtils.CONTAINER_ID);
        waitFor(() -> fragment.adapter.getItemCount() == 2);

        assertEquals("newer", ((TabRecord) fragment.adapter.getItems().get(0)).getId());
        assertEquals(0, fragment.headerHelper.getHeader(1).getPositionInSection());
        assertNotEquals(fragment.headerHelper.getHeader(0).getTitle(), fragment.headerHelper.getHeader(1).getTitle());

        fragment.tabList.measure(0, 0);
        fragment.tabList.layout(0, 0, 480, 800);
        fragment.tabList.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"older"}, result[0].getStringArray("tabs"));
    }
}
