package app.upgrade;

import java.util.Arrays;
import java.util.List;

import app.storage.PrefsStore;
import app.storage.WebViewSettings;
import logging.Logger;

/**
 * The upgrade steps in version order, run once at start (BrowserApp): each step newer than the
 * stored settings version applies, then the newest version is stored. Data of an older app (its
 * preferences are there, no version is stored) starts from version 0; a first start has nothing to
 * move and stores the newest version at once.
 */
public final class UpgradeChain {

    public static List<UpgradeStep> steps(PrefsStore legacy, WebViewSettings settings) {
        return Arrays.asList(
                new HomeSkinUpgrade(legacy, settings),
                new WebSettingsUpgrade(legacy, settings),
                new DefaultsRefreshUpgrade(),
                new PercentScaleUpgrade(settings),
                new UserAgentUpgrade(legacy, settings),
                new SearchEngineUpgrade(legacy, settings),
                new WebFlagsUpgrade(settings),
                new PrefFlagsUpgrade(legacy, settings),
                new WebPrefsUpgrade(settings),
                new ReadingFlagUpgrade(settings),
                new FlagBitUpgrade(settings));
    }

    public static void run(PrefsStore legacy, WebViewSettings settings) {
        List<UpgradeStep> steps = steps(legacy, settings);
        int newest = steps.get(steps.size() - 1).getVersion();
        int stored = settings.getConfigVersion();
        int version = stored >= 0 ? stored : legacy.prefs.getAll().isEmpty() ? newest : 0;
        for (UpgradeStep step : steps) {
            if (step.getVersion() > version) {
                Logger.info("upgrade settings to version %d", step.getVersion());
                step.apply();
            }
        }
        if (stored != newest) {
            settings.setConfigVersion(newest);
        }
    }
}
