/*
 * Startup step for version 8 that sets the alignment of the stored web settings flags to 3, saves
 * them and logs the resulting bits in binary.
 */
package unnamed;

import app.storage.WebViewSettings;
import logging.Logger;
import app.storage.WebSettingsFlags;

public class WebSettingsUpgrade implements StartupStep {

    public final WebViewSettings settingsStore;

    public WebSettingsUpgrade(WebViewSettings settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public int getVersion() {
        return 8;
    }

    @Override
    public void upgrade() {
        WebSettingsFlags flags = this.settingsStore.getWebSettingsFlags();
        flags.setAlignment(3);
        this.settingsStore.setWebSettingsFlags(flags);
        Logger.debug("upgrade web settings flag done, result: %s", new Object[]{
                Long.toBinaryString(flags.getBits())
        });
    }
}
