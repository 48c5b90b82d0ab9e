package mark.via.analytics;

import logging.Logger;

/**
 * Usage events of the old settings screens. They go to the app's log only.
 */
public class Analytics {
    public static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logBlockEvent(String action) {
        Logger.info("event block %s", action);
    }

    public void logAddonEvent(String action) {
        Logger.info("event addon %s", action);
    }

    public void logAdvancedEvent(String action) {
        Logger.info("event advanced %s", action);
    }
}
