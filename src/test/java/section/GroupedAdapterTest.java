package section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.DateUtils;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import ui.list.SectionHeader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupedAdapterTest {

    // Rows of the same day form one section under the day's title; removing the last row of a
    // section makes the row above it the section's end, as the list screens rely on.
    @Test
    public void rowsOfOneDayShareASectionThatShrinksOnRemoval() {
        GroupedAdapter grouped = new GroupedAdapter();
        grouped.setDecoration(new SectionDecoration(ApplicationProvider.getApplicationContext()));
        long today = new SectionDecoration(ApplicationProvider.getApplicationContext()).getSectionKey(System.currentTimeMillis());
        List<Long> times = Arrays.asList(today + 3000, today + 2000, today - DateUtils.DAY_IN_MILLIS + 1000);
        grouped.setItems(times, time -> time);

        SectionHeader first = grouped.getSection(0);
        assertEquals(0, first.getPositionInSection());
        assertFalse(first.isLastInSection());
        assertTrue(grouped.getSection(1).isSectionEnd());
        assertEquals(0, grouped.getSection(2).getPositionInSection());
        assertEquals(grouped.getSection(0).getTitle(), grouped.getSection(1).getTitle());
        assertFalse(grouped.getSection(1).getTitle().equals(grouped.getSection(2).getTitle()));

        grouped.remove(1);
        assertTrue(grouped.getSection(0).isLast());
        assertEquals(0, grouped.getSection(1).getPositionInSection());
        // A position past the rows (the load-more footer) is neither first nor last.
        assertFalse(grouped.getSection(2).isLast());
        assertEquals(-1, grouped.getSection(2).getPositionInSection());
    }
}
