/*
 * Startup step that enables two settings flags when run and reports priority 4.
 */
package unnamed;

import app.storage.DarkModeFlags;

public class ScannerConfig implements StartupStep {

    @Override
    public void run() {
        DarkModeFlags.getInstance()
                .setOptionOne(true)
                .setOptionFour(true);
    }

    @Override
    public int getPriority() {
        return 4;
    }

}
