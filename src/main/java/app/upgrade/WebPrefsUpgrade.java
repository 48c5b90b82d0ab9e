/*
 * Version 10 upgrade step that reads the stored web settings flags, turns on two of them and saves
 * them, leaving every other flag as read.
 */
package app.upgrade;

import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

/** Turns on the safe browsing and secure mode web settings flags. */
public class WebPrefsUpgrade implements UpgradeStep {
    public final WebViewSettings settings;

    public WebPrefsUpgrade(WebViewSettings settings) {
        this.settings = settings;
    }

    @Override public int getVersion() { return 10; }

    @Override public void apply() {
        WebSettingsFlags webSettingsFlags = settings.getWebSettingsFlags();
        webSettingsFlags.setSafeBrowsing(true);
        webSettingsFlags.setSecureMode(true);
        settings.saveWebSettingsFlags(webSettingsFlags);
    }
}
