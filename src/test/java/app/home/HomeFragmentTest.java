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

    // The home page editor (the settings root's home row) opens its favorites section under the preview; the section's icon switch is kept in the
    // favorites design of the settings.
    @Test
    public void favoritesSectionStoresItsSwitch() {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_home);
        HomeFragment home = (HomeFragment) host.current();
        boolean before = AppAccessor.getPreferences().getFavoritesDesign().isIconDisabled();

        home.requireView().findViewById(IdRes.section_favorites).performClick();
        SettingsHost.idle();
        FavoriteFragment favorites = (FavoriteFragment) home.getChildFragmentManager().findFragmentById(app.resources.ids.R.id.section_container);
        assertTrue(favorites != null);
        host.tap(favorites.recyclerView, item -> item instanceof DetailItem && ((DetailItem) item).getId() == 4);

        assertEquals(!before, AppAccessor.getPreferences().getFavoritesDesign().isIconDisabled());
    }

    // The general section's hide-search switch reaches the page the preview shows: its stylesheet is written again
    // without the search bar's place.
    @Test
    public void generalSectionRewritesThePreviewStylesheet() throws Exception {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_home);
        HomeFragment home = (HomeFragment) host.current();
        java.io.File css = new java.io.File(home.requireContext().getFilesDir(), "homepage.css");
        waitFor(() -> css.exists() && read(css).contains("#content { top: 25%"));

        home.requireView().findViewById(app.resources.ids.R.id.section_general).performClick();
        SettingsHost.idle();
        app.settings.GeneralSettingsFragment general = (app.settings.GeneralSettingsFragment)
                home.getChildFragmentManager().findFragmentById(app.resources.ids.R.id.section_container);
        host.tap(general.recyclerView, item -> item instanceof DetailItem && ((DetailItem) item).getId() == 1);

        waitFor(() -> !read(css).contains("#content { top: 25%"));
        assertTrue(AppAccessor.getPreferences().getSearchDesign().isSearchPartHidden());
    }

    // The logo section's blank choice reaches the page the preview shows: its logo is a line break.
    @Test
    public void logoSectionWritesThePreviewPage() throws Exception {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_home);
        HomeFragment home = (HomeFragment) host.current();
        java.io.File page = new java.io.File(home.requireContext().getFilesDir(), "homepage2.html");
        waitFor(page::exists);

        home.requireView().findViewById(app.resources.ids.R.id.section_logo).performClick();
        SettingsHost.idle();
        app.settings.LogoSettingsFragment logo = (app.settings.LogoSettingsFragment)
                home.getChildFragmentManager().findFragmentById(app.resources.ids.R.id.section_container);
        host.tap(logo.recyclerView, item -> item instanceof DetailItem && ((DetailItem) item).getId() == 1);
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(IdRes.list))
                .performItemClick(null, 4, 4);

        waitFor(() -> read(page).contains("title=\"") && read(page).contains("\"><br></a>"));
    }

    // The logo section's text, typed and saved, is offered unchanged when the text logo is chosen again later.
    @Test
    public void logoTextIsOfferedAgainAsTyped() throws Exception {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_home);
        HomeFragment home = (HomeFragment) host.current();
        home.requireView().findViewById(app.resources.ids.R.id.section_logo).performClick();
        SettingsHost.idle();
        app.settings.LogoSettingsFragment logo = (app.settings.LogoSettingsFragment)
                home.getChildFragmentManager().findFragmentById(app.resources.ids.R.id.section_container);
        for (int choice : new int[]{2, 4, 2}) {
            host.tap(logo.recyclerView, item -> item instanceof DetailItem && ((DetailItem) item).getId() == 1);
            ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(IdRes.list))
                    .performItemClick(null, choice, choice);
            SettingsHost.idle();
            if (choice == 2 && testing.Ui.dialogEdits().get(0).getText().length() == 0) {
                testing.Ui.dialogEdits().get(0).setText("Hi");
                testing.Ui.clickInDialog(home.getString(android.R.string.ok));
                waitFor(() -> logo.store.readOrDefault("KEY_LOGO_TEXT", "").startsWith("Hi"));
            }
        }

        assertEquals("Hi", testing.Ui.dialogEdits().get(0).getText().toString());
    }

    // The general section's custom code, edited in the text editor, is written into the preview page's stylesheet.
    @Test
    public void customCodeReachesThePreviewPage() throws Exception {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_home);
        HomeFragment home = (HomeFragment) host.current();
        java.io.File css = new java.io.File(home.requireContext().getFilesDir(), "homepage.css");
        waitFor(css::exists);
        home.requireView().findViewById(app.resources.ids.R.id.section_general).performClick();
        SettingsHost.idle();
        app.settings.GeneralSettingsFragment general = (app.settings.GeneralSettingsFragment)
                home.getChildFragmentManager().findFragmentById(app.resources.ids.R.id.section_container);

        app.ui.TextEditorFragment editor = (app.ui.TextEditorFragment) host.tap(general.recyclerView,
                item -> item instanceof DetailItem && ((DetailItem) item).getId() == 0);
        editor.editText.setText("#content { color: teal; }");
        editor.toolbar.findViewById(1).performClick();
        SettingsHost.idle();

        waitFor(() -> read(css).contains("#content { color: teal; }"));
    }

    // The general section's clear-icon-cache row, once confirmed, deletes the cached icons.
    @Test
    public void clearIconCacheDeletesTheIcons() throws Exception {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_home);
        HomeFragment home = (HomeFragment) host.current();
        java.io.File icon = new java.io.File(app.util.IconCache.iconDirectory(home.requireContext()), "example.org.png");
        assertTrue(icon.getParentFile().mkdirs() | icon.createNewFile());
        home.requireView().findViewById(app.resources.ids.R.id.section_general).performClick();
        SettingsHost.idle();
        app.settings.GeneralSettingsFragment general = (app.settings.GeneralSettingsFragment)
                home.getChildFragmentManager().findFragmentById(app.resources.ids.R.id.section_container);

        host.tap(general.recyclerView, item -> item instanceof DetailItem && ((DetailItem) item).getId() == 2);
        assertTrue(testing.Ui.clickInDialog(home.getString(android.R.string.ok)));
        SettingsHost.idle();

        assertTrue(!icon.exists());
    }

    private static String read(java.io.File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            SettingsHost.idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
