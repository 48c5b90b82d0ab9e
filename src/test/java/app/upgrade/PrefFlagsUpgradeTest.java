package app.upgrade;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.storage.ExtendedFlags;
import app.storage.MemoryCacheStore;
import app.storage.PrefsStore;
import app.storage.WebViewSettingsImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefFlagsUpgradeTest {

    // A legacy switch (colour mode off, on by default) is moved into the extended flags of the settings, and a new
    // settings instance reads it back.
    @Test
    public void legacyPreferencesAreKeptInTheSettings() {
        Context context = ApplicationProvider.getApplicationContext();
        PrefsStore legacy = new PrefsStore(context, "legacy");
        legacy.putBoolean("colormode", false);
        PrefsStore store = new PrefsStore(context, "settings");

        new PrefFlagsUpgrade(legacy, new WebViewSettingsImpl(store, new MemoryCacheStore())).apply();

        ExtendedFlags flags = new WebViewSettingsImpl(new PrefsStore(context, "settings"), new MemoryCacheStore())
                .getExtendedFlags();
        assertFalse(flags.isFlag2());
    }
}
