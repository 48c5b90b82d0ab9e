package app.browser.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.list.CheckableItem;
import app.list.ListItem;
import app.ui.GeneralSettingsFragment;
import app.ui.SettingsHost;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class MenuSelectFragmentTest {

    // The long-press menu page (general settings row 37) unchecks a row and stores it as hidden; a second tap shows
    // it again.
    @Test
    public void rowHidesAndShowsItsOption() {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        MenuSelectFragment page = (MenuSelectFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 37);

        host.tap(page.recyclerView, item -> item instanceof CheckableItem && ((CheckableItem) item).getId() == 7);
        assertArrayEquals(new int[]{7}, AppAccessor.getPreferences().getDisabledMenuOptions());
        CheckableItem row = (CheckableItem) ((com.drakeet.multitype.MultiTypeAdapter) page.recyclerView.getAdapter()).getItems().stream()
                .filter(item -> ((CheckableItem) item).getId() == 7).findFirst().get();
        assertFalse(row.isChecked2());

        host.tap(page.recyclerView, item -> item == row);
        assertArrayEquals(new int[0], AppAccessor.getPreferences().getDisabledMenuOptions());
    }
}
