package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.FragmentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.model.HistoryItem;
import app.store.CompositeDataStore;
import app.tabs.TabsFragment;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class HistoryFragmentTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The history page lists today's visits, newest first, in one day section; deleting a row
    // removes the visit and the row above becomes the end of the section.
    @Test
    public void listsVisitsUnderTheirDayAndDeletesOne() throws InterruptedException {
        CompositeDataStore history = (CompositeDataStore) AppAccessor.getRepository();
        history.valueSource.save("https://example.com/a", "A");
        history.valueSource.save("https://example.com/b", "B");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(FragmentUtils.createContainer(activity));
        Bundle arguments = new Bundle();
        arguments.putInt("page", 2);
        FragmentUtils.showFragment(activity, TabsFragment.class, arguments, "tabs");
        HistoryFragment[] page = new HistoryFragment[1];
        waitFor(() -> {
            Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("tabs");
            if (tabs != null && tabs.isAdded()) {
                for (Fragment child : tabs.getChildFragmentManager().getFragments()) {
                    if (child instanceof HistoryFragment) {
                        page[0] = (HistoryFragment) child;
                    }
                }
            }
            return page[0] != null && page[0].recordAdapter != null && page[0].recordAdapter.getItemCount() == 2;
        });

        HistoryFragment fragment = page[0];
        assertEquals(2, fragment.recordAdapter.getItemCount());
        assertEquals(0, fragment.groupedList.getSection(0).getPositionInSection());
        assertFalse(fragment.groupedList.getSection(0).isSectionEnd());
        assertTrue(fragment.groupedList.getSection(1).isSectionEnd());

        String removed = ((HistoryItem) fragment.recordAdapter.getItems().get(1)).getUrl();
        fragment.deleteItem(1);
        waitFor(() -> history.valueSource.getAll().size() == 1);
        assertEquals(1, fragment.recordAdapter.getItemCount());
        assertTrue(fragment.groupedList.getSection(0).isSectionEnd());
        assertFalse(removed.equals(history.valueSource.getAll().get(0).getUrl()));
    }
}
