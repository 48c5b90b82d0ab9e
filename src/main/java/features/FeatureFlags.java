package features;

import app.bookmarks2.FeatureToggleClient;

/**
 * The app's switches that the remote feature toggles decide, read from the toggle set
 * FeatureToggleClient fetched last (its defaults until a fetch succeeds).
 */
public final class FeatureFlags {
    public static final FeatureFlags INSTANCE = new FeatureFlags();

    public static FeatureFlags instance() {
        return INSTANCE;
    }

    /**
     * Background sync may run unless the toggles set their flag bit 0.
     */
    public boolean isSyncAllowed() {
        return FeatureToggleClient.INSTANCE.getCurrentToggles().isNotFlagged();
    }

    /**
     * Advanced content blocking is offered under the same toggle bit.
     */
    public boolean isSupported() {
        return FeatureToggleClient.INSTANCE.getCurrentToggles().isNotFlagged();
    }
}
