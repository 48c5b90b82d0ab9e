package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.di.AppAccessor;
import app.list.ListItem;
import mark.via.BrowserApp;
import mark.via.browser.BrowserScreenTest;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class AppearanceFontSizeRowTest {

    // The appearance page's first row (general settings row 6) opens its slider dialog at the stored value; a drag
    // stores the new one.
    @Test
    public void firstRowOpensTheSliderThatStoresTheValue() {
        SettingsHost host = SettingsHost.fromRoot(app.resources.ids.ResourceIds.settings_general);
        GeneralSettingsFragment general = (GeneralSettingsFragment) host.current();
        AppearanceFragment appearance = (AppearanceFragment) host.tap(general.recyclerView,
                item -> item instanceof ListItem && ((ListItem) item).getId() == 6);
        host.tap(appearance.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 1);

        SeekBar slider = BrowserScreenTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
        assertEquals(AppAccessor.getPreferences().getFontSize(), slider.getProgress());
        slider.setProgress(100);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(100, AppAccessor.getPreferences().getFontSize());
    }
}
