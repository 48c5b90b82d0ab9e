/*
 * A startup step of priority 10 that reads the host's layout flags, marks them clickable and
 * opaque, then writes them back.
 */
package unnamed;

import app.storage.WebViewSettings;
import app.storage.WebSettingsFlags;

public class ConfigureTask implements StartupStep {
    public final WebViewSettings host;

    public ConfigureTask(WebViewSettings host) {
        this.host = host;
    }

    @Override
    public void run() {
        WebSettingsFlags flags = host.getLayoutFlags();
        flags.setClickable(true);
        flags.setOpaque(true);
        host.setLayoutFlags(flags);
    }

    @Override
    public int getPriority() {
        return 10;
    }
}
