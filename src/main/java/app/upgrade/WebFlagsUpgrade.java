package app.upgrade;

import logging.Logger;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

/** Sets the clipboard mode of the web settings flags to 3 (ask). */
public class WebFlagsUpgrade implements UpgradeStep {
    public final WebViewSettings settings;

    public WebFlagsUpgrade(WebViewSettings settings) {
        this.settings = settings;
    }

    @Override public int getVersion() { return 8; }

    @Override public void apply() {
        WebSettingsFlags webSettingsFlags = settings.getWebSettingsFlags();
        // Mode 3 of the two state A bits; every other bit is saved back as read (its twin,
        // unnamed.WebSettingsUpgrade, sets the alignment mode, LayoutFlags' name for these bits).
        webSettingsFlags.setStateA(3);
        settings.saveWebSettingsFlags(webSettingsFlags);
        Logger.info("upgrade web settings flag done, result: %s", Long.toBinaryString(webSettingsFlags.getBits()));
    }
}
