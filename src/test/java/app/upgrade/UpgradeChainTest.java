package app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.di.AppAccessor;
import app.storage.PrefsStore;
import app.storage.WebViewSettings;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class UpgradeChainTest {

    // The app's start stores the newest settings version; data left at an older version gets the newer
    // steps once (the search engine of step 7, not the user agent of step 6), and a second run changes nothing.
    @Test
    public void newerStepsRunOnceAfterAnOlderVersion() {
        Application app = ApplicationProvider.getApplicationContext();
        WebViewSettings settings = AppAccessor.getPreferences();
        assertEquals(12, settings.getConfigVersion());

        PrefsStore legacy = new PrefsStore(app, app.getPackageName() + "_preferences");
        legacy.putInt("searchweb", 2);
        legacy.putInt("agentchoose", 2);
        int agent = settings.getUserAgentPresetId();
        settings.setConfigVersion(6);

        UpgradeChain.run(legacy, settings);
        assertEquals(-1, settings.getSelectedEngineId());
        assertEquals(agent, settings.getUserAgentPresetId());
        assertEquals(12, settings.getConfigVersion());

        settings.setSearchEngine(-3);
        UpgradeChain.run(legacy, settings);
        assertEquals(-3, settings.getSelectedEngineId());
    }

    // Data of an older app without the third-party cookie switch keeps the default: third-party cookies on.
    @Test
    public void absentCookieSwitchKeepsThirdPartyCookies() {
        Application app = ApplicationProvider.getApplicationContext();
        WebViewSettings settings = AppAccessor.getPreferences();
        PrefsStore legacy = new PrefsStore(app, app.getPackageName() + "_preferences");
        legacy.putBoolean("blockpopup", true);
        settings.setConfigVersion(2);

        UpgradeChain.run(legacy, settings);
        assertTrue(settings.getWebSettingsFlags().isAcceptThirdPartyCookies());
    }
}
