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

    // Named accessors. The bits say what the browser screen refreshes when it comes back; the
    // meanings come from the copy unnamed.SettingsFlags, whose callers set the same places by
    // number, and from the readers (HomepageAssets reads options one and four).

    // 0x1: the homepage page must be rebuilt (the copy unnamed.SettingsFlags calls it option one; HomepageAssets reads it before it reuses the page)

    public boolean isHomepageOutdated() {
        return hasBits(0x1);
    }

    public DarkModeFlags setHomepageOutdated(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    public DarkModeFlags setLogoChanged(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    public DarkModeFlags setForce(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    public DarkModeFlags setAlgorithmic(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    public DarkModeFlags setHomeHidden(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    public DarkModeFlags apply(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    public DarkModeFlags setHomepageChanged(boolean enabled) {
        updateBits(0x1, enabled);
        return this;
    }

    // 0x4: the homepage stylesheet must be rebuilt (option four; read before the stylesheet is reused)

    public boolean isStylesheetOutdated() {
        return hasBits(0x4);
    }

    public DarkModeFlags setStylesheetOutdated(boolean enabled) {
        updateBits(0x4, enabled);
        return this;
    }

    public DarkModeFlags setReload(boolean enabled) {
        updateBits(0x4, enabled);
        return this;
    }

    public DarkModeFlags setForceDark(boolean enabled) {
        updateBits(0x4, enabled);
        return this;
    }

    public DarkModeFlags setResourcesChanged(boolean enabled) {
        updateBits(0x4, enabled);
        return this;
    }

    /** The home page's custom code changed: it is written into the stylesheet (BookmarkPageBuilder). */
    public DarkModeFlags setCodeChanged(boolean enabled) {
        updateBits(0x4, enabled);
        return this;
    }

    // 0x10: user scripts must be reloaded

    public DarkModeFlags setScriptsPending(boolean enabled) {
        updateBits(0x10, enabled);
        return this;
    }

    // 0x40: reader mode is to be restored on the current tab

    public boolean isReadModePending() {
        return hasBits(0x40);
    }

    public DarkModeFlags setReadModePending(boolean enabled) {
        updateBits(0x40, enabled);
        return this;
    }

    // 0x80: web settings changed, so open tabs apply them again (option one hundred twenty-eight)

    public boolean isEnabled() {
        return hasBits(0x80);
    }

    public DarkModeFlags markDirty(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    public DarkModeFlags commit(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    public DarkModeFlags setEnabled(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    public DarkModeFlags setSettingsChanged(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    public DarkModeFlags save(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    public DarkModeFlags setApplied(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    public DarkModeFlags setPending(boolean enabled) {
        updateBits(0x80, enabled);
        return this;
    }

    // 0x100: the app must restart its screens (language or restored backup)

    public boolean isSupported() {
        return hasBits(0x100);
    }

    public DarkModeFlags setLanguageChanged(boolean enabled) {
        updateBits(0x100, enabled);
        return this;
    }

    public DarkModeFlags setBackupChanged(boolean enabled) {
        updateBits(0x100, enabled);
        return this;
    }

    /**
     * The whole mask, which the settings store keeps beside the language it was set for.
     */
    public int getLanguageTag() {
        return getBits();
    }

    // The names of the copies unnamed.SettingsFlags and PrefEditor, which their callers (package
    // unnamed) use for this one shared instance

    public boolean isOptionOne() {
        return isFlag1();
    }

    public boolean isOptionFour() {
        return isFlag4();
    }

    public DarkModeFlags setOptionOne(boolean enabled) {
        return setFlag1(enabled);
    }

    public DarkModeFlags setOptionFour(boolean enabled) {
        return setFlag4(enabled);
    }

    public DarkModeFlags setOptionOneTwentyEight(boolean enabled) {
        return setFlag128(enabled);
    }

    public DarkModeFlags setOptionOneAndFour(boolean enabled) {
        return setFlag1(enabled).setFlag4(enabled);
    }

    public DarkModeFlags setOptionOneTwentyEightAndTwoFiftySix(boolean enabled) {
        return setPartialFlags(enabled);
    }

    public int getOptionValue() {
        return getBits();
    }

    public DarkModeFlags setHomeUrlChanged(boolean enabled) {
        return setFlag1(enabled);
    }

    public DarkModeFlags setHomepageVisited(boolean enabled) {
        return setFlag4(enabled);
    }
}
