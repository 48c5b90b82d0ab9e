package app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.di.AppAccessor;
import app.list.ListItem;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.ui.SettingsHost;
import app.ui.SettingsSearchResultsFragment;
import app.util.FileUtils;
import mark.via.BrowserApp;
import mark.via.Shell;
import skins.SkinItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class SkinPackFragmentTest {

    // The settings root's experimental page (five taps on its title show it), whose skins row lists the skins folder; choosing a skin stores it and restarts the browser
    // screen, whose icons then come from the skin.
    @Test
    public void chosenSkinThemesTheIconsAfterTheRestart() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File skin = new File(FileUtils.getSkinsDir(app), "night");
        skin.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(skin, "ic_skin_test.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsHost host = new SettingsHost(app.ui.SettingsSearchFragment.class);
        app.ui.SettingsSearchFragment root = (app.ui.SettingsSearchFragment) host.current();
        for (int i = 0; i < 5; i++) {
            root.requireView().findViewById(com.valmeno.support.widget.TitleBar.titleId).performClick();
        }
        SettingsSearchResultsFragment page = (SettingsSearchResultsFragment) host.tap(root.recyclerView,
                item -> ((ListItem) item).getTitle().equals(root.getString(ResourceIds.settings_experimental)));
        SkinPackFragment skins = (SkinPackFragment) host.tap(page.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 2);

        host.tap(skins.recyclerView, item -> "night".equals(((SkinItem) item).getName()));
        ShadowDialog.getLatestDialog().findViewById(IdRes.positiveButton).performClick();
        SettingsHost.idle();

        assertEquals("night", AppAccessor.getPreferences().getCurrentSkin());
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        Robolectric.buildActivity(Shell.class).create();
        Drawable icon = SkinDrawables.getCachedDrawableByName(app, 0, "ic_skin_test");
        assertTrue(icon instanceof SkinDrawable);
    }

    // The skins address opens the skins list from the browser screen.
    @Test
    public void skinsAddressOpensTheList() {
        mark.via.browser.BrowserFragment browser = app.webview.WebViewConfiguratorTest.showBrowser("https://www.example.org/");
        browser.openUrl("v://skins", false);
        SettingsHost.idle();
        java.util.List<androidx.fragment.app.Fragment> all = browser.requireActivity().getSupportFragmentManager().getFragments();
        assertTrue(all.get(all.size() - 1) instanceof SkinPackFragment);
    }
}
