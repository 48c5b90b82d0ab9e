package mark.via.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.di.AppAccessor;
import app.storage.DarkModeFlags;
import app.storage.MemoryCacheStore;
import app.storage.PrefsStore;
import app.storage.WebViewSettingsImpl;
import mark.via.BrowserApp;
import mark.via.gp.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class OldSettingsTest {

    // The old advanced screen's JavaScript row is the JavaScript bit of the web settings: it tells the open tabs to
    // apply them again, and a tab opened after it runs with JavaScript so.
    @Test
    public void advancedJavaScriptRowIsTheSettingsBit() {
        boolean before = AppAccessor.getPreferences().getWebSettingsFlags().isJavaScriptEnabled();
        DarkModeFlags.getInstance().setSettingsChanged(false);
        AdvancedSettings activity = Robolectric.buildActivity(AdvancedSettings.class).setup().get();

        activity.findViewById(R.id.ca).performClick();

        WebViewSettingsImpl stored = new WebViewSettingsImpl(new PrefsStore(activity, "settings"), new MemoryCacheStore());
        assertEquals(!before, stored.getWebSettingsFlags().isJavaScriptEnabled());
        assertEquals(true, DarkModeFlags.getInstance().isEnabled());
        assertEquals(!before, app.webview.WebViewConfiguratorTest.showBrowser("https://www.example.org/")
                .getTabController().getCurrent().getWebView().getSettings().getJavaScriptEnabled());
    }

    // The old addons screen lists an installed download manager; choosing it stores it as the download addon.
    @Test
    public void addonsChoiceIsStored() {
        PackageInfo adm = new PackageInfo();
        adm.packageName = "com.dv.adm";
        adm.applicationInfo = new android.content.pm.ApplicationInfo();
        adm.applicationInfo.packageName = "com.dv.adm";
        adm.applicationInfo.enabled = true;
        adm.applicationInfo.nonLocalizedLabel = "ADM";
        shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(adm);
        AddonsSettings activity = Robolectric.buildActivity(AddonsSettings.class).setup().get();

        activity.findViewById(R.id.c1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) shadowOf(dialog).getView()).check(1);
        ShadowLooper.idleMainLooper();

        assertEquals("com.dv.adm", AppAccessor.getPreferences().getDownloadAddon());
        assertEquals("ADM", ((TextView) activity.findViewById(R.id.az)).getText().toString());
    }
}
