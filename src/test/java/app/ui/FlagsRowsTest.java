package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.list.CheckItem;
import app.list.ListItem;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class FlagsRowsTest {

    // The flags page (general settings row 30) stores its row's bit, shows it, and takes it back on a second tap.
    @Test
    public void rowTogglesItsBitBothWays() {
        int before = AppAccessor.getPreferences().getFlagBits();
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        FlagsFragment flags = (FlagsFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 30);

        host.tap(flags.recyclerView, item -> item instanceof CheckItem && ((CheckItem) item).getId() == 1);
        assertEquals(before ^ 1, AppAccessor.getPreferences().getFlagBits());
        assertEquals((before & 1) == 0, ((CheckItem) flags.adapter.getItems().get(0)).isChecked2());

        host.tap(flags.recyclerView, item -> item instanceof CheckItem && ((CheckItem) item).getId() == 1);
        assertEquals(before, AppAccessor.getPreferences().getFlagBits());
    }
}
