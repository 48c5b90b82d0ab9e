package app.upgrade;

import logging.Logger;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

/** Sets the web settings flags to the raw value 3. */
public class WebFlagsUpgrade implements UpgradeStep {
    public final WebViewSettings settings;

    public WebFlagsUpgrade(WebViewSettings settings) {
        this.settings = settings;
    }

    @Override public int getVersion() { return 8; }

    @Override public void apply() {
        WebSettingsFlags webSettingsFlags = settings.getWebSettingsFlags();
        // Replaces every stored bit with 3, which clears all other web settings flags. The log
        // shows the result in binary, here 11.
        webSettingsFlags.setRawBits(3);
        settings.saveWebSettingsFlags(webSettingsFlags);
        Logger.info("upgrade web settings flag done, result: %s", Long.toBinaryString(webSettingsFlags.getBits()));
    }
}
