package app.upgrade;

import app.storage.DarkModeFlags;

/** Sets the dark-mode flags. */
public class DefaultsRefreshUpgrade implements UpgradeStep {
    @Override public int getVersion() { return 4; }

    @Override public void apply() {
        // Makes the same two flag calls as PercentScaleUpgrade.
        DarkModeFlags.getInstance()
                .setEnabled(true)
                .setRecommended(true);
    }
}
