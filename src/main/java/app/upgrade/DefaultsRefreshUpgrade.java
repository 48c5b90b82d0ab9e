package app.upgrade;

import app.storage.DarkModeFlags;

/** Marks the home page and its stylesheet for rebuilding (its twin, unnamed.ScannerConfig, sets options one and four). */
public class DefaultsRefreshUpgrade implements UpgradeStep {
    @Override public int getVersion() { return 4; }

    @Override public void apply() {
        // Makes the same two flag calls as PercentScaleUpgrade.
        DarkModeFlags.getInstance()
                .setHomepageOutdated(true)
                .setStylesheetOutdated(true);
    }
}
