package app.storage;

/**
 * Features the user can turn off, each a boolean of the settings store that starts on.
 */
public class FeatureSettings {
    public final BooleanSetting customTabs;

    public FeatureSettings(WebViewSettingsImpl settings) {
        this.customTabs = new BooleanSetting(settings, "custom_tabs", true);
    }

    /** Whether a Custom Tabs intent opens in the custom tab screen rather than in a browser tab. */
    public boolean isCustomTabsEnabled() {
        return customTabs.getValue();
    }

    public void setCustomTabsEnabled(boolean enabled) {
        customTabs.setValue(enabled);
    }
}
