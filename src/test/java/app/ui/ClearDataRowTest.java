package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.di.AppAccessor;
import app.list.ListItem;
import app.resources.ids.IdRes;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class ClearDataRowTest {

    // The general settings' clear data row clears what is checked in its dialog (here the cookies) and keeps the
    // choice for the next time.
    @Test
    public void checkedCookiesAreCleared() {
        CookieManager.getInstance().setCookie("https://www.example.org/", "id=1");
        AppAccessor.getPreferences().setClearFlags(0);
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();

        host.tap(general.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(IdRes.list)).performItemClick(null, 2, 2);
        dialog.findViewById(IdRes.positiveButton).performClick();
        SettingsHost.idle();

        assertNull(CookieManager.getInstance().getCookie("https://www.example.org/"));
        assertEquals(4, AppAccessor.getPreferences().getClearFlags());
    }
}
