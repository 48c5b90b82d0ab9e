package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.settings3.SettingsData;

public class OrderComparatorTest {

    // The settings order screen sorts its entries by the stored order: listed ids first, in that
    // order, the others after them in the order they had.
    @Test
    public void listedIdsComeFirstInStoredOrder() {
        List<SettingsData> entries = new ArrayList<>();
        for (int id : new int[]{1, 7, 3, 5}) {
            entries.add(SettingsData.createWithKey(id, "e" + id));
        }
        Collections.sort(entries, new OrderComparator("3,1"));
        List<Integer> ids = new ArrayList<>();
        for (SettingsData entry : entries) {
            ids.add(entry.getId());
        }
        assertEquals(Arrays.asList(3, 1, 7, 5), ids);
    }
}
