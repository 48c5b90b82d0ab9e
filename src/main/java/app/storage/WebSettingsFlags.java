package app.storage;

/**
 * Setters here return void, unlike DarkModeFlags, so they can't be chained.
 */
public class WebSettingsFlags extends BitFlags {
    /**
     * Kept apart from the bit value, so it is not part of the int given to the constructor.
     * isCombined reads it.
     */
    public boolean enabled;

    public WebSettingsFlags(int value) {
        super(value);
    }

    public boolean isFlag65536() {
        return hasBits(0x10000);
    }

    public boolean isFlag16384() {
        return hasBits(0x4000);
    }

    public boolean isNotFlag268435456() {
        return !hasBits(0x10000000);
    }

    public boolean isFlag1073741824() {
        return hasBits(0x40000000);
    }

    public boolean isFlag536870912() {
        return hasBits(0x20000000);
    }

    public boolean isFlag4096() {
        return hasBits(0x1000);
    }

    /**
     * When bit 0x20 is set, the result follows the enabled field. When it is clear, bit 0x10
     * decides.
     */
    public boolean isCombined() {
        return (isFlag32() && isEnabled()) || (!isFlag32() && isFlag16());
    }

    public void setFlag1(boolean enabled) {
        updateBits(0x1, enabled);
    }

    public void setFlag32768(boolean enabled) {
        updateBits(0x8000, enabled);
    }

    public void setFlag8388608(boolean enabled) {
        updateBits(0x800000, enabled);
    }

    // States 0-2 use the lower bit (set only for state 2); state 3 uses the upper bit; other values are ignored.
    public void setStateA(int state) {
        switch (state) {
            case 0:
            case 1:
            case 2:
                updateBits(0x20000, state == 2);
                updateBits(0x40000, false);
                break;
            case 3:
                updateBits(0x20000, false);
                updateBits(0x40000, true);
                break;
        }
    }

    /**
     * Strict privacy mode (the privacy screen's row 5), on bit 0x4. The twin privacy screen writes
     * row 5 through the same flags object (its setDimmed), and no other screen of either copy reads
     * or writes bit 0x4. Blur, the other guess for this bit, is no flag: the twin settings store
     * (unnamed.LayoutSettings) keeps isBlurEnabled as a member of its own, beside these flags, so
     * BlurHelper reads WebViewSettings.isBlurEnabled.
     */
    public void setStrictMode(boolean enabled) {
        updateBits(0x4, enabled);
    }

    public void setFlag8192(boolean enabled) {
        updateBits(0x2000, enabled);
    }

    /**
     * Inverted: true clears bit 0x8000000 and false sets it, matching isNotFlag134217728. A value
     * of 0 therefore reads as true.
     */
    public void setNotFlag134217728(boolean enabled) {
        updateBits(0x8000000, !enabled);
    }

    public void setFlag2048(boolean enabled) {
        updateBits(0x800, enabled);
    }

    public void setFlag128(boolean enabled) {
        updateBits(0x80, enabled);
    }

    public void setFlag524288(boolean enabled) {
        updateBits(0x80000, enabled);
    }

    public void setFlag1024(boolean enabled) {
        updateBits(0x400, enabled);
    }

    public void setFlag512(boolean enabled) {
        updateBits(0x200, enabled);
    }

    public void setFlag16(boolean enabled) {
        updateBits(0x10, enabled);
    }

    public void setFlag32(boolean enabled) {
        updateBits(0x20, enabled);
    }

    public void setFlag64(boolean enabled) {
        updateBits(0x40, enabled);
    }

    public void setFlag8(boolean enabled) {
        updateBits(0x8, enabled);
    }

    public void setFlag2(boolean enabled) {
        updateBits(0x2, enabled);
    }

    public void setFlag16777216(boolean enabled) {
        updateBits(0x1000000, enabled);
    }

    public void setFlag4194304(boolean enabled) {
        updateBits(0x400000, enabled);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Same encoding as setStateA, on bit 0x2000000 for state 2 and bit 0x4000000 for state 3.
     * Other values are ignored.
     */
    public void setStateB(int state) {
        switch (state) {
            case 0:
            case 1:
            case 2:
                updateBits(0x2000000, state == 2);
                updateBits(0x4000000, false);
                break;
            case 3:
                updateBits(0x2000000, false);
                updateBits(0x4000000, true);
                break;
        }
    }

    public void setFlag1048576(boolean enabled) {
        updateBits(0x100000, enabled);
    }

    public void setFlag2097152(boolean enabled) {
        updateBits(0x200000, enabled);
    }

    public void setFlag256(boolean enabled) {
        updateBits(0x100, enabled);
    }

    /**
     * The upper bit is checked first, so 3 wins if both bits are set. States 0 and 1 store no bit,
     * so both read back as 1; for example, setStateA(0) followed by getStateA() returns 1.
     */
    public int getStateA() {
        if (hasBits(0x40000)) return 3;
        if (hasBits(0x20000)) return 2;
        return 1;

    }

    public void setFlag65536(boolean enabled) {
        updateBits(0x10000, enabled);
    }

    /**
     * Same decoding as getStateA, applied to the two state B bits.
     */
    public int getStateB() {
        if (hasBits(0x4000000)) return 3;
        if (hasBits(0x2000000)) return 2;
        return 1;
    }

    public void setFlag16384(boolean enabled) {
        updateBits(0x4000, enabled);
    }

    public boolean isFlag1() {
        return hasBits(0x1);
    }

    /**
     * Inverted like setNotFlag134217728: true clears bit 0x10000000, and a value of 0 reads as
     * true.
     */
    public void setNotFlag268435456(boolean enabled) {
        updateBits(0x10000000, !enabled);
    }

    public boolean isFlag32768() {
        return hasBits(0x8000);
    }

    public void setFlag1073741824(boolean enabled) {
        updateBits(0x40000000, enabled);
    }

    public boolean isFlag8388608() {
        return hasBits(0x800000);
    }

    public void setFlag536870912(boolean enabled) {
        updateBits(0x20000000, enabled);
    }

    public boolean isFlag8192() {
        return hasBits(0x2000);
    }

    public void setFlag4096(boolean enabled) {
        updateBits(0x1000, enabled);
    }

    public boolean isNotFlag134217728() {
        return !hasBits(0x8000000);
    }

    public boolean isFlag2048() {
        return hasBits(0x800);
    }

    public boolean isFlag128() {
        return hasBits(0x80);
    }

    public boolean isFlag524288() {
        return hasBits(0x80000);
    }

    public boolean isFlag1024() {
        return hasBits(0x400);
    }

    public boolean isFlag512() {
        return hasBits(0x200);
    }

    public boolean isFlag16() {
        return hasBits(0x10);
    }

    public boolean isFlag32() {
        return hasBits(0x20);
    }

    public boolean isFlag64() {
        return hasBits(0x40);
    }

    public boolean isFlag8() {
        return hasBits(0x8);
    }

    public boolean isFlag2() {
        return hasBits(0x2);
    }

    public boolean isFlag16777216() {
        return hasBits(0x1000000);
    }

    public boolean isFlag4194304() {
        return hasBits(0x400000);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFlag2097152() {
        return hasBits(0x200000);
    }

    public boolean isFlag256() {
        return hasBits(0x100);
    }

    // Named accessors. Each name's bit comes from the screens of package unnamed that read the same
    // bits through their copy unnamed.LayoutFlags, row by row (privacy, site settings, the browser
    // menu, the popup setting) and from the version 3 upgrade, which pairs each old preference with
    // the bit it moves into.

    // 0x1: ad blocking

    public boolean isAdBlockEnabled() {
        return hasBits(0x1);
    }

    public boolean isAdBlockPlus() {
        return hasBits(0x1);
    }

    public boolean isBlockingEnabled() {
        return hasBits(0x1);
    }

    public boolean isItem28Active() {
        return hasBits(0x1);
    }

    public void setAdBlockPlus(boolean enabled) {
        updateBits(0x1, enabled);
    }

    // 0x2: blocking pop-ups (a site asks before it opens one)

    public boolean isBlockPopup() {
        return hasBits(0x2);
    }

    public boolean askForPopups() {
        return hasBits(0x2);
    }

    public void setBlockPopup(boolean enabled) {
        updateBits(0x2, enabled);
    }

    /** The global value of the per-domain page's navigation bar shader row (GalvoBex bit 32). */
    public boolean isNavbarShaderEnabled() {
        return hasBits(0x2);
    }

    /** The popups screen (site settings row 10): disabled means pop-ups ask first. */
    public boolean isDisabled() {
        return hasBits(0x2);
    }

    public void setDisabled(boolean disabled) {
        updateBits(0x2, disabled);
    }

    // 0x8: the camera prompt. The three screens with a global mode of 2 or 3 (camera, location,
    // microphone) have twins in package unnamed that set mode 3 into one bit and read it back:
    // FilterViewModel through isOverlay (0x8), TabGroupViewModel through isWrapping (0x800, the bit
    // the twin site settings screen shows on the microphone row) and the location bit 0x8000 (isInset,
    // the twin's location row and the version 3 upgrade's locationaccess). Camera takes the one left.
    // (The twin site settings screen reads isAnimated, 0x2, on its camera row; 0x2 is the pop-up bit
    // of the version 3 upgrade's blockpopup and of the twin pop-up screen, ToggleSettingsFragment.)

    public boolean isCameraEnabled() {
        return hasBits(0x8);
    }

    public void setCameraEnabled(boolean enabled) {
        updateBits(0x8, enabled);
    }

    /** The per-domain page's camera row: 3 (ask) when set, else 2. */
    public boolean isCameraCompat() {
        return hasBits(0x8);
    }

    // 0x10: loading images (the version 3 upgrade stores the inverse of the old blockimages preference here)

    public boolean isImagesEnabled() {
        return hasBits(0x10);
    }

    public boolean isLoadImagesEnabled() {
        return hasBits(0x10);
    }

    public boolean isBlockImages() {
        return hasBits(0x10);
    }

    public boolean isItem17Default() {
        return hasBits(0x10);
    }

    public void setBlockImages(boolean enabled) {
        updateBits(0x10, enabled);
    }

    // The images screen (ListSettingsFragment) saves its two bits as the twin's FileFilterViewModel
    // does: the choice list of its twin screen (SettingsSearchFragment2) reads isCentered (0x10) and
    // isStretched (0x20), and saves choice 2 (stretched) into the first and any choice but 1 into the
    // second argument, as SiteListViewModel's updateSettings(forced, enabled).

    public boolean isListEnabled() {
        return hasBits(0x10);
    }

    public void setListEnabled(boolean enabled) {
        updateBits(0x10, enabled);
    }

    // 0x20: loading images only where the connection allows

    public boolean isImagesLimited() {
        return hasBits(0x20);
    }

    public boolean isLoadImagesLimited() {
        return hasBits(0x20);
    }

    public boolean isImageSwitch() {
        return hasBits(0x20);
    }

    public boolean isItem17Primary() {
        return hasBits(0x20);
    }

    public void setImageSwitch(boolean enabled) {
        updateBits(0x20, enabled);
    }

    public boolean isListForced() {
        return hasBits(0x20);
    }

    public void setListForced(boolean forced) {
        updateBits(0x20, forced);
    }

    // 0x40: cookies

    public boolean isCookiesEnabled() {
        return hasBits(0x40);
    }

    /** The cookies screen's first row (SwitchSettingsFragment; the twin's row 9 reads isShadowed). */
    public void setCookiesEnabled(boolean enabled) {
        updateBits(0x40, enabled);
    }

    // 0x80: ignoring secondary SSL errors (stored inverted by the version 3 upgrade)

    public boolean isIgnoreSecondarySslError() {
        return hasBits(0x80);
    }

    public void setIgnoreSecondarySslError(boolean enabled) {
        updateBits(0x80, enabled);
    }

    // 0x200: going back without reloading the page

    public boolean isGoBackWithoutReloading() {
        return hasBits(0x200);
    }

    public boolean isSmartBack() {
        return hasBits(0x200);
    }

    public void setSmartBack(boolean enabled) {
        updateBits(0x200, enabled);
    }

    /** The global value of the per-domain page's autoplay row (GalvoBex bit 131072). */
    public boolean isAutoplayEnabled() {
        return hasBits(0x200);
    }

    /**
     * The global value of the go-back screen (site settings row 16 opens BoolSettingsFragment; the
     * twin's row 16 reads isClipped, 0x200).
     */
    public boolean isDefaultEnabled() {
        return hasBits(0x200);
    }

    public void setDefaultEnabled(boolean enabled) {
        updateBits(0x200, enabled);
    }

    // 0x400: incognito mode

    public boolean isIncognitoMode() {
        return hasBits(0x400);
    }

    public boolean isItem5Active() {
        return hasBits(0x400);
    }

    public void setIncognitoMode(boolean enabled) {
        updateBits(0x400, enabled);
    }

    // 0x800: the microphone prompt

    public boolean isMicrophoneEnabled() {
        return hasBits(0x800);
    }

    /** The per-domain page's mixed content row (GalvoBex's mixed level): 3 (ask) when set, else 2. */
    public boolean isMixedContentCompat() {
        return hasBits(0x800);
    }

    /**
     * Mode 3 of the microphone screen (site settings row 7 opens ScriptRulesFragment and its
     * DomainPolicyViewModel); the twin TabGroupViewModel reads mode 3 from isWrapping, 0x800.
     */
    public boolean isHighLevel() {
        return hasBits(0x800);
    }

    public void setHighLevel(boolean enabled) {
        updateBits(0x800, enabled);
    }

    // 0x2000: sending Global Privacy Control

    public boolean isGpcEnabled() {
        return hasBits(0x2000);
    }

    public void setGpcEnabled(boolean enabled) {
        updateBits(0x2000, enabled);
    }

    // 0x4000: third-party cookies

    public boolean isThirdPartyCookiesEnabled() {
        return hasBits(0x4000);
    }

    public boolean isThirdPartyCookies() {
        return hasBits(0x4000);
    }

    public boolean isAcceptThirdPartyCookies() {
        return hasBits(0x4000);
    }

    public void setAcceptThirdPartyCookies(boolean enabled) {
        updateBits(0x4000, enabled);
    }

    /**
     * The cookies screen's second row (SwitchSettingsFragment shows it checked while the bit is
     * clear; the twin's row 9 reads the third-party bit as isExpanded, 0x4000).
     */
    public boolean isFlagSet() {
        return hasBits(0x4000);
    }

    public void setFlagSet(boolean set) {
        updateBits(0x4000, set);
    }

    // 0x8000: the location prompt

    public boolean isLocationEnabled() {
        return hasBits(0x8000);
    }

    public boolean isLocationAccess() {
        return hasBits(0x8000);
    }

    public boolean isGeolocationCompat() {
        return hasBits(0x8000);
    }

    public void setLocationAccess(boolean enabled) {
        updateBits(0x8000, enabled);
    }

    // 0x10000: requesting the desktop site

    public boolean isRequestDesktopSite() {
        return hasBits(0x10000);
    }

    public boolean isDesktopMode() {
        return hasBits(0x10000);
    }

    public boolean isItem8Active() {
        return hasBits(0x10000);
    }

    public void setRequestDesktopSite(boolean enabled) {
        updateBits(0x10000, enabled);
    }

    /** The global value of the per-domain page's cache row (GalvoBex bit 8). */
    public boolean isCacheEnabled() {
        return hasBits(0x10000);
    }

    /**
     * The desktop mode screen (site settings row 17 opens OptionSettingsFragment and its
     * ScriptFilterViewModel, over the sites' plugins bit that WebViewConfigurator passes to the user
     * agent); its twin BookmarkViewModel2 reads isTransparent, 0x10000.
     */
    public boolean isScriptsEnabled() {
        return hasBits(0x10000);
    }

    public void setScriptsEnabled(boolean enabled) {
        updateBits(0x10000, enabled);
    }

    /**
     * Whether the user agent picker's choice shows now: the twin (unnamed.UserAgentFragment) marks the
     * pages changed only while its secondary mode is active, and the secondary user agent is the
     * desktop one.
     */
    public boolean isModified() {
        return hasBits(0x10000);
    }

    // 0x80000: sending Do Not Track

    public boolean isDntEnabled() {
        return hasBits(0x80000);
    }

    public boolean isDoNotTrack() {
        return hasBits(0x80000);
    }

    public void setDntEnabled(boolean enabled) {
        updateBits(0x80000, enabled);
    }

    public void setDoNotTrack(boolean enabled) {
        updateBits(0x80000, enabled);
    }

    // 0x100000: JavaScript

    public boolean isJavaScriptEnabled() {
        return hasBits(0x100000);
    }

    public boolean isJavascriptAllowed() {
        return hasBits(0x100000);
    }

    public boolean isJavaEnabled() {
        return hasBits(0x100000);
    }

    public boolean isItem23Allowed() {
        return hasBits(0x100000);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        updateBits(0x100000, enabled);
    }

    public void setJavaEnabled(boolean enabled) {
        updateBits(0x100000, enabled);
    }

    // 0x800000: debugging web pages

    public boolean isWebPageDebug() {
        return hasBits(0x800000);
    }

    public boolean isDebuggingEnabled() {
        return hasBits(0x800000);
    }

    public void setWebPageDebug(boolean enabled) {
        updateBits(0x800000, enabled);
    }

    // 0x1000000: tracking protection

    public boolean isTrackingProtected() {
        return hasBits(0x1000000);
    }

    public void setTrackingProtected(boolean enabled) {
        updateBits(0x1000000, enabled);
    }

    // 0x10000000: the option of menu item 27; isNotFlag268435456 reads its inverse

    public boolean isItem27Active() {
        return hasBits(0x10000000);
    }

    /** Bits 0x20000 and 0x40000: the clipboard permission, 1 to 3 as in getStateA. */
    public int getClipboardMode() {
        return getStateA();
    }

    /** The clipboard screen (site settings row 4 opens ModeSettingsFragment); the twin's row 4 reads getAlignmentMode. */
    public int getDefaultMode() {
        return getStateA();
    }

    public void setDefaultMode(int mode) {
        setStateA(mode);
    }

    /** Bits 0x2000000 and 0x4000000: opening other apps, 1 to 3 as in getStateB. */
    public int getOpenAppMode() {
        return getStateB();
    }

    /** The per-domain page's third-party cookies row (GalvoBex's third-party level), as getClipboardMode. */
    public int getThirdPartyCookiesMode() {
        return getStateA();
    }

    /** The per-domain page's local storage row (GalvoBex's storage level), as getOpenAppMode. */
    public int getLocalStorageMode() {
        return getStateB();
    }

    /** The open-app screen (site settings row 11 opens UrlRuleFragment); the twin's row 11 reads getLayoutMode. */
    public int getMode() {
        return getStateB();
    }

    public void setMode(int mode) {
        setStateB(mode);
    }

    // Bits no screen of package unnamed reads (its flags, LayoutFlags, have none of them) but that
    // the app's own accessors of the first commit hold (isFlag256, isFlag2097152, isFlag1073741824):
    // the settings this version added. Two of its rows have no twin: vibration (site settings row 15,
    // absent from the twin's list) and the text size switch (FontSizeSettingsFragment's row 3, absent
    // from the twin FontSizeFragment). Which of the three bits each one holds is not shown anywhere.

    /** Site settings row 15 and ToggleSettingsFragment3, on bit 0x40000000. */
    public boolean isVibrateAllowed() {
        return hasBits(0x40000000);
    }

    public void setVibrateAllowed(boolean allowed) {
        updateBits(0x40000000, allowed);
    }

    /** The text size switch of FontSizeSettingsFragment (SiteValueViewModel), on bit 0x200000. */
    public boolean isValueEnabled() {
        return hasBits(0x200000);
    }

    public void setValueEnabled(boolean enabled) {
        updateBits(0x200000, enabled);
    }

    /** Bit 0x8000000, stored inverted: a clear bit lets pages redirect. */
    public boolean isPageRedirectionAllowed() {
        return isNotFlag134217728();
    }

    // The upgrades' bits (app.upgrade). Their twins (unnamed.ConfigureTask, WebSettingsUpgrade2) name
    // them in words LayoutFlags lacks, so no screen shows which bit each is: they take bits no other
    // name holds. Safe browsing is on in the defaults (0x400000 is in DEFAULT_WEB_FLAGS).

    /** 0x400000: safe browsing (WebPrefsUpgrade turns it on). */
    public boolean isSafeBrowsing() {
        return hasBits(0x400000);
    }

    public void setSafeBrowsing(boolean enabled) {
        updateBits(0x400000, enabled);
    }

    /** 0x1000: secure mode (WebPrefsUpgrade turns it on). */
    public void setSecureMode(boolean enabled) {
        updateBits(0x1000, enabled);
    }

    /** 0x100: data saving (the old datasaving preference). */
    public boolean isDataSaving() {
        return hasBits(0x100);
    }

    public void setDataSaving(boolean enabled) {
        updateBits(0x100, enabled);
    }

    /** 0x20000000: the old preferences were moved in (WebSettingsUpgrade). */
    public void setMigrated(boolean enabled) {
        updateBits(0x20000000, enabled);
    }

    // The names of the copy unnamed.LayoutFlags, which its callers (package unnamed) use

    public int getAlignmentMode() {
        // The upper bit is checked first, so if both bits are set, for example through the
        // constructor's int, the mode reads as 3.
        if (hasBits(262144)) {
            return 3;
        }
        if (hasBits(131072)) {
            return 2;
        }
        // With neither bit set the result is 1, which is also what modes 0 and 1 read back as.
        return 1;
    }

    public int getLayoutMode() {
        if (hasBits(67108864)) {
            return 3;
        }
        if (hasBits(33554432)) {
            return 2;
        }
        return 1;
    }

    public boolean isAnimated() {
        return hasBits(2);
    }

    public boolean isBorderless() {
        return hasBits(524288);
    }

    public boolean isCentered() {
        return hasBits(16);
    }

    public boolean isClipped() {
        return hasBits(512);
    }

    public boolean isCompact() {
        return hasBits(8192);
    }

    public boolean isElevated() {
        return hasBits(4194304);
    }

    public boolean isExpanded() {
        return hasBits(16384);
    }

    public boolean isHideNavigation() {
        return hasBits(16777216);
    }

    public boolean isInset() {
        return hasBits(32768);
    }

    public boolean isLocked() {
        return hasBits(1);
    }

    public boolean isOverlay() {
        return hasBits(8);
    }

    public boolean isPadded() {
        return hasBits(1024);
    }

    public boolean isRounded() {
        return hasBits(128);
    }

    public boolean isScrollable() {
        return hasBits(8388608);
    }

    public boolean isShadowed() {
        return hasBits(64);
    }

    public boolean isStretched() {
        return hasBits(32);
    }

    public boolean isTransparent() {
        return hasBits(65536);
    }

    public boolean isVisibleFlag() {
        // True while 134217728 is clear, matching the inverted write in setVisibleFlag.
        return !hasBits(134217728);
    }

    public boolean isWrapping() {
        return hasBits(2048);
    }

    public void setHideNavigation(boolean value) {
        updateBits(16777216, value);
    }

    public void setMargined(boolean value) {
        updateBits(1048576, value);
    }

    public boolean isMargined() {
        return hasBits(1048576);
    }

    public boolean isNotFocusable() {
        return hasBits(268435456);
    }

    // What the tabs' web views read (app.webview.WebViewConfigurator.applyGlobalSettings)

    /** Pop-ups reach the browser (so that it can ask) only while the web view takes new windows. */
    public boolean supportsMultipleWindows() {
        return askForPopups();
    }

    /** Safe browsing off (the upgrades' isSafeBrowsing bit clear). */
    public boolean isSafeBrowsingDisabled() {
        return !isSafeBrowsing();
    }

    // The setters of the display screen (unnamed.ToggleListFragment), each on the bit its row reads:
    // row 9 isElevated, row 3 isScrollable; row 2's setVisibleState is the smart back bit the twin
    // version 3 upgrade moves smartback into with the same name.

    public void setChecked(boolean enabled) {
        updateBits(0x400000, enabled);
    }

    public void setNoFilter(boolean enabled) {
        updateBits(0x800000, enabled);
    }

    public void setVisibleState(boolean enabled) {
        updateBits(0x200, enabled);
    }
}
