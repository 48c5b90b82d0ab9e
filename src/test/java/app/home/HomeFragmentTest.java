package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.item.DetailItem;
import app.resources.ids.IdRes;
import app.settings.FavoriteFragment;
import app.ui.SettingsHost;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class HomeFragmentTest {

    // The home page editor opens its favorites section under the preview; the section's icon switch is kept in the
    // favorites design of the settings.
    @Test
    public void favoritesSectionStoresItsSwitch() {
        SettingsHost host = new SettingsHost(HomeFragment.class);
        HomeFragment home = (HomeFragment) host.current();
        boolean before = AppAccessor.getPreferences().getFavoritesDesign().isIconDisabled();

        home.requireView().findViewById(IdRes.section_favorites).performClick();
        SettingsHost.idle();
        FavoriteFragment favorites = (FavoriteFragment) home.getChildFragmentManager().findFragmentById(app.resources.ids.R.id.section_container);
        assertTrue(favorites != null);
        host.tap(favorites.recyclerView, item -> item instanceof DetailItem && ((DetailItem) item).getId() == 4);

        assertEquals(!before, AppAccessor.getPreferences().getFavoritesDesign().isIconDisabled());
    }
}
