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
}
