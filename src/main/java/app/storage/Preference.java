package app.storage;

/**
 * The display screen's privacy options (unnamed.ToggleListFragment): the privacy toggle turned off
 * (0x1) and the configuration hidden (0x2), kept together under one key of the settings.
 */
public class Preference extends BitFlags {
    public Preference(int value) {
        super(value);
    }

    public boolean isPrivacyToggleOff() {
        return hasBits(0x1);
    }

    public void setPrivacyToggleOff(boolean off) {
        updateBits(0x1, off);
    }

    public boolean isConfigHidden() {
        return hasBits(0x2);
    }

    public void setConfigHidden(boolean hidden) {
        updateBits(0x2, hidden);
    }
}
