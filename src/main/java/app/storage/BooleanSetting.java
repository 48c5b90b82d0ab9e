package app.storage;

/**
 * One boolean setting under its own key of the settings store. Until it is written it is unset
 * and reads as its default.
 */
public class BooleanSetting {
    public final WebViewSettingsImpl settings;
    public final String key;
    public final boolean defaultValue;

    public BooleanSetting(WebViewSettingsImpl settings, String key, boolean defaultValue) {
        this.settings = settings;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /** Whether a value was ever written, in this run or an earlier one. */
    public boolean isSet() {
        return settings.cache.contains(key) || settings.store.contains(key);
    }

    public boolean getValue() {
        return settings.readBoolean(key, defaultValue);
    }

    public boolean isEnabled() {
        return getValue();
    }

    public void setValue(boolean value) {
        settings.writeBoolean(key, value);
    }
}
