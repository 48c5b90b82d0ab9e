package app.storage;

/**
 * Bit set whose setters return this, so calls can be chained.
 */
public class DarkModeFlags extends BitFlags {
    /**
     * Shared instance, created lazily with value 0. It is public, so it can also be replaced
     * directly.
     */
    public static DarkModeFlags instance;

    public DarkModeFlags(int value) {
        super(value);
    }

    public static DarkModeFlags getInstance() {
        if (instance == null) {
            instance = new DarkModeFlags(0);
        }
        return instance;
    }

    public boolean isFlag256() {
        return hasBits(0x100);
    }

    public boolean isFlag8() {
        return hasBits(0x8);
    }

    public boolean isFlag64() {
        return hasBits(0x40);
    }

    public boolean isFlag16() {
        return hasBits(0x10);
    }

    public boolean isFlag4() {
        return hasBits(0x4);
    }

    public boolean isFlag1() {
        return hasBits(0x1);
    }

    /**
     * Tests the same bit 0x100 as isFlag256, so the two always agree.
     */
    public boolean isFlag256Mirror() {
        return hasBits(0x100);
    }

    public boolean isFlag128() {
        return hasBits(0x80);
    }

    /**
     * Sets bits 0x1, 0x4, 0x8, 0x10, 0x40 and 0x100. Starting from 0, passing true gives 0x15D.
     */
    public DarkModeFlags setAllFlags(boolean enabled) {
        return setFlag1(enabled)
                .setFlag4(enabled)
                .setFlag8(enabled)
                .setFlag16(enabled)
                .setFlag64(enabled)
                .setFlag256(enabled);
    }

    /**
     * Sets bits 0x80 and 0x100. Starting from 0, passing true gives 0x180. Bit 0x100 is also in
     * setAllFlags, so clearing either group clears it for the other.
     */
    public DarkModeFlags setPartialFlags(boolean enabled) {
        return setFlag128(enabled).setFlag256Mirror(enabled);
    }

    public DarkModeFlags setFlag256(boolean enabled) {
        updateBits(0x100, enabled);
        return this;
    }

    public DarkModeFlags setFlag8(boolean enabled) {
        updateBits(0x8, enabled);
        return this;
    }

    public DarkModeFlags setFlag64(boolean enabled) {
        updateBits(0x40, enabled);
        return this;
    }

    public DarkModeFlags setFlag16(boolean enabled) {
        updateBits(0x10, enabled);
        return this;
    }

    public DarkModeFlags setFlag4(boolean enabled) {
        updateBits(0x4, enabled);
        return this;
    }

    public DarkModeFlags setFlag1(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    public DarkModeFlags setFlag256Mirror(boolean enabled) {
        updateBits(0x100, enabled);
        return this;
    }

    public DarkModeFlags setFlag128(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    /**
     * Data the screens show (bookmarks, history, favorites, settings) changed: every bit of
     * setAllFlags is set, so each view refreshes.
     */
    public DarkModeFlags setChanged(boolean enabled) {
        return setAllFlags(enabled);
    }

    public DarkModeFlags setDirty(boolean enabled) {
        return setChanged(enabled);
    }

    public DarkModeFlags setPendingRefresh(boolean enabled) {
        return setChanged(enabled);
    }

    public DarkModeFlags setBookmarksChanged(boolean enabled) {
        return setChanged(enabled);
    }

    public DarkModeFlags setHistoryChanged(boolean enabled) {
        return setChanged(enabled);
    }
}
