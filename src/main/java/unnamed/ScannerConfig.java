/*
 * Startup step that enables two settings flags when run and reports priority 4.
 */
package unnamed;

public class ScannerConfig implements StartupStep {

    @Override
    public void run() {
        SettingsFlags.getInstance()
                .setOptionOne(true)
                .setOptionFour(true);
    }

    @Override
    public int getPriority() {
        return 4;
    }

}
