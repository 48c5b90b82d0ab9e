package app.storage;

/**
 * Only bit 0x1 has accessors here.
 */
public class MiscFlags extends BitFlags {
    public MiscFlags(int value) {
        super(value);
    }

    public boolean isFlag1() {
        return hasBits(0x1);
    }

    public void setFlag1(boolean enabled) {
        updateBits(0x1, enabled);
    }

    /**
     * The one bit under the name the user agent settings use for it.
     */
    public boolean isEnabled() {
        return isFlag1();
    }

    public void setEnabled(boolean enabled) {
        setFlag1(enabled);
    }
}
