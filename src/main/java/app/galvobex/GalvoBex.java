/*
 * Holds one site's browser settings: a user agent choice, an optional custom user agent, a text
 * size and two bit sets. Each boolean setting owns one bit. The Or getters return the stored value
 * only when its bit is marked set and the caller's default otherwise, while the has getters report
 * only whether it is set. Four-choice levels use two bits each, decoded by the level getters and
 * written by the matching setters, and a second block of methods gives the per-domain page its own
 * names over the same bits. equals compares every field including textSize, while hashCode leaves
 * textSize out, which still gives equal objects equal hashes.
 */
package app.galvobex;

import app.storage.BitFlags;
import app.util.ObjectUtils;
import app.util.UserAgentUtils;

public abstract class GalvoBex {
    public String customUserAgent;
    // enabledFlags marks which settings are set, flags holds their values.
    public final BitFlags enabledFlags;
    public final BitFlags flags;
    /**
     * 0 or less means no size; see textSizeOr.
     */
    public int textSize;
    public int userAgentChoice;

    public GalvoBex(int userAgentChoice, String customUserAgent, int enabledFlags, int flags) {
        this.userAgentChoice = userAgentChoice;
        this.customUserAgent = customUserAgent;
        this.enabledFlags = new BitFlags(enabledFlags);
        this.flags = new BitFlags(flags);
    }

    public GalvoBex() {
        // -1000 means no user agent choice. isUsable, isBlank, reset and GalvoBexUtils all test
        // for this exact value.
        this(-1000, null, 0, 0);
    }

    /**
     * Plugins count once their bit is marked set, even when its value is off, because hasPlugins
     * reads only enabledFlags.
     */
    public boolean isUsable() {
        return this.userAgentChoice != -1000 || (this.customUserAgent != null && !this.customUserAgent.isEmpty()) || hasPlugins();
    }

    public int getUserAgentChoice() {
        return this.userAgentChoice;
    }

    @Override
    public int hashCode() {
        // textSize is left out here but compared in equals; two equal objects still share a hash.
        return ObjectUtils.hashAll(Integer.valueOf(this.userAgentChoice), this.customUserAgent, this.enabledFlags, this.flags);
    }

    @Override
    public String toString() {
        return "GalvoBex{userAgentChoice=" + this.userAgentChoice + ", customUserAgent='" + this.customUserAgent + "', enabledFlags=" + Integer.toHexString(this.enabledFlags.getBits()) + ", flags=" + Integer.toHexString(this.flags.getBits()) + "}";
    }

    public boolean hasCookies() {
        return isFlagSet(2);
    }

    public boolean cookiesOr(boolean defaultValue) {
        return flagOr(2, defaultValue);
    }

    /**
     * Bit 1 reads false when unset; mergeGalvoBex and isDomainEnabled rely on this default.
     */
    public boolean isJavascriptEnabled() {
        return flagOr(1, false);
    }

    public boolean hasImages() {
        return isFlagSet(4);
    }

    public boolean imagesOr(boolean defaultValue) {
        return flagOr(4, defaultValue);
    }

    public boolean pluginsOr(boolean defaultValue) {
        return flagOr(8, defaultValue);
    }

    public boolean hasPlugins() {
        return isFlagSet(8);
    }

    /**
     * Ads store the inverse: a set value bit 1024 means ads are off. Example: set with the value
     * bit on gives !true = false; unset gives !(!defaultValue), the default itself.
     */
    public boolean adsOr(boolean defaultValue) {
        return !flagOr(1024, !defaultValue);
    }

    public boolean hasAds() {
        return isFlagSet(1024);
    }

    public boolean popupsOr(boolean defaultValue) {
        return flagOr(32, defaultValue);
    }

    public boolean hasPopups() {
        return isFlagSet(32);
    }

    public boolean autoplayOr(boolean defaultValue) {
        return flagOr(131072, defaultValue);
    }

    public boolean hasAutoplay() {
        return isFlagSet(131072);
    }

    /**
     * Reports whether a setting is marked set, regardless of its value.
     */
    public final boolean isFlagSet(int flagMask) {
        return this.enabledFlags.hasBits(flagMask);
    }

    /**
     * Value bits count only under enabled bits, so a value bit left under a cleared enabled bit is
     * ignored.
     */
    public final boolean flagOr(int flagMask, boolean defaultValue) {
        if (this.enabledFlags.hasBits(flagMask)) {
            return this.flags.hasBits(flagMask);
        }
        return defaultValue;
    }

    public boolean locationOr(boolean defaultValue) {
        return flagOr(16, defaultValue);
    }

    public boolean hasLocation() {
        return isFlagSet(16);
    }

    /**
     * Example: textSize 0 or -5 gives the default, 14 gives 14.
     */
    public int textSizeOr(int defaultTextSize) {
        int i = this.textSize;
        return i <= 0 ? defaultTextSize : i;
    }

    /**
     * Each level pair reads as: high bit set and on gives 3, low bit set and on gives 2, low bit
     * set and off gives 1, neither set gives 0. Here the high bit is 4096 and the low bit 2048.
     */
    public int getMixedLevel() {
        if (flagOr(4096, false)) {
            return 3;
        }
        if (flagOr(2048, false)) {
            return 2;
        }
        // flagOr(2048, true) is false only when 2048 is set with its value off, which is level 1.
        return !flagOr(2048, true) ? 1 : 0;
    }

    public int getStorageLevel() {
        if (flagOr(512, false)) {
            return 3;
        }
        if (flagOr(256, false)) {
            return 2;
        }
        return !flagOr(256, true) ? 1 : 0;
    }

    public int getCameraLevel() {
        if (flagOr(16384, false)) {
            return 3;
        }
        if (flagOr(8192, false)) {
            return 2;
        }
        return !flagOr(8192, true) ? 1 : 0;
    }

    public int getThirdPartyLevel() {
        if (flagOr(128, false)) {
            return 3;
        }
        if (flagOr(64, false)) {
            return 2;
        }
        return !flagOr(64, true) ? 1 : 0;
    }

    /**
     * Unlike the other levels, the lower bit 32768 is the level-3 bit and the higher 65536 the
     * level-1/2 bit.
     */
    public int getGeoLevel() {
        if (flagOr(32768, false)) {
            return 3;
        }
        if (flagOr(65536, false)) {
            return 2;
        }
        return !flagOr(65536, true) ? 1 : 0;
    }

    public String effectiveUserAgent(String bridgeUserAgent) {
        // Passing null returns the custom user agent or null, which GalvoBexUtils uses to read it
        // raw.
        return (this.customUserAgent == null || this.customUserAgent.isEmpty()) ? bridgeUserAgent : this.customUserAgent;
    }

    public boolean isBlank() {
        // Shifting right by 1 drops bit 1 in both sets, so a conf with only the domain switch set
        // still counts as blank.
        return (this.customUserAgent == null || this.customUserAgent.isEmpty()) && this.userAgentChoice == -1000 && this.enabledFlags.getBits() >> 1 == 0 && this.flags.getBits() >> 1 == 0 && this.textSize == 0;
    }

    public void setLocation(boolean enabled) {
        setFlag(16, true, enabled);
    }

    public void clearLocation() {
        clearFlags(16);
    }

    /**
     * Levels 1 and 2 clear the level-3 bit and mark the level-1/2 bit set, with value on only for
     * 2; level 3 does the reverse; 0 clears both; any other level changes nothing. Example:
     * setting 2 marks 8192 set and on, and getCameraLevel then returns 2.
     */
    public void setCameraLevel(int level) {
        if (level != 0) {
            if (level == 1 || level == 2) {
                setFlag(16384, false, false);
                setFlag(8192, true, level == 2);
                return;
            } else if (level != 3) {
                return;
            } else {
                setFlag(16384, true, true);
                setFlag(8192, false, false);
                return;
            }
        }
        // 24576 is 16384 | 8192, both camera bits.
        clearFlags(24576);
    }

    public void setThirdPartyLevel(int level) {
        if (level != 0) {
            if (level == 1 || level == 2) {
                setFlag(128, false, false);
                setFlag(64, true, level == 2);
                return;
            } else if (level != 3) {
                return;
            } else {
                setFlag(128, true, true);
                setFlag(64, false, false);
                return;
            }
        }
        // 192 is 128 | 64.
        clearFlags(192);
    }

    public void setAds(boolean enabled) {
        // Stored inverted, matching adsOr: enabling ads writes a value bit of 0.
        setFlag(1024, true, !enabled);
    }

    public void clearAds() {
        clearFlags(1024);
    }

    public void setCustomUserAgent(String userAgent) {
        // An empty string becomes null so effectiveUserAgent falls back to its argument; other
        // input is stored after UserAgentUtils.normalizeWhitespace.
        if (userAgent == null || userAgent.isEmpty()) {
            this.customUserAgent = null;
        } else {
            this.customUserAgent = UserAgentUtils.normalizeWhitespace(userAgent);
        }
    }

    public void setUserAgentChoice(int choice) {
        this.userAgentChoice = choice;
    }

    public void setPlugins(boolean enabled) {
        setFlag(8, true, enabled);
    }

    public void clearPlugins() {
        clearFlags(8);
    }

    public void setJavascriptEnabled(boolean enabled) {
        setFlag(1, true, enabled);
    }

    public int getEnabledFlagValue() {
        return this.enabledFlags.getBits();
    }

    public void setEnabledFlagValue(int mask) {
        // Replaces the whole mask in one step, as the copy, merge and JSON readers do.
        this.enabledFlags.setBits(mask);
    }

    public void setFlagValue(int mask) {
        this.flags.setBits(mask);
    }

    public int getFlagValue() {
        return this.flags.getBits();
    }

    public void setAutoplay(boolean enabled) {
        setFlag(131072, true, enabled);
    }

    public void clearAutoplay() {
        clearFlags(131072);
    }

    public void setImages(boolean enabled) {
        setFlag(4, true, enabled);
    }

    public void clearImages() {
        clearFlags(4);
    }

    public void setPopups(boolean enabled) {
        setFlag(32, true, enabled);
    }

    public void clearPopups() {
        clearFlags(32);
    }

    public void setCookies(boolean enabled) {
        setFlag(2, true, enabled);
    }

    public void clearCookies() {
        clearFlags(2);
    }

    public void setGeoLevel(int level) {
        if (level != 0) {
            if (level == 1 || level == 2) {
                setFlag(32768, false, false);
                setFlag(65536, true, level == 2);
                return;
            } else if (level != 3) {
                return;
            } else {
                setFlag(32768, true, true);
                setFlag(65536, false, false);
                return;
            }
        }
        // 98304 is 32768 | 65536.
        clearFlags(98304);
    }

    public void setMixedLevel(int level) {
        if (level != 0) {
            if (level == 1 || level == 2) {
                setFlag(4096, false, false);
                setFlag(2048, true, level == 2);
                return;
            } else if (level != 3) {
                return;
            } else {
                setFlag(4096, true, true);
                setFlag(2048, false, false);
                return;
            }
        }
        // 6144 is 4096 | 2048.
        clearFlags(6144);
    }

    public void setStorageLevel(int level) {
        if (level != 0) {
            if (level == 1 || level == 2) {
                setFlag(512, false, false);
                setFlag(256, true, level == 2);
                return;
            } else if (level != 3) {
                return;
            } else {
                setFlag(512, true, true);
                setFlag(256, false, false);
                return;
            }
        }
        // 768 is 512 | 256.
        clearFlags(768);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public final void clearFlags(int flagMask) {
        // Clearing zeroes the value bits as well, so a cleared setting equals one never set.
        setFlag(flagMask, false, false);
    }

    public final void setFlag(int flagMask, boolean enable, boolean value) {
        // The same mask updates both sets: enable decides whether the setting counts, value what
        // it reads.
        this.enabledFlags.updateBits(flagMask, enable);
        this.flags.updateBits(flagMask, value);
    }

    public void reset() {
        // Restores the no-argument constructor's state, after which isBlank is true.
        this.userAgentChoice = -1000;
        this.customUserAgent = null;
        this.textSize = 0;
        this.enabledFlags.setBits(0);
        this.flags.setBits(0);
    }

    // The names the per-domain settings page (app.settings.ui.DomainSettingsFragment) calls, each
    // handing on to the member above that holds the same bits. Bit 1 is the domain's own switch:
    // the permission client, the WebView setup and mergeGalvoBex all skip a conf without it. The
    // page edits every other bit once: its rows autoplay (131072), load images (4) and ad block
    // (1024, true means blocked) share the names above; javascript takes bit 2 (WebViewConfigurator
    // sets a site's JavaScript from it), cookies bit 16 (the page calls its location members),
    // cache bit 8 and the navigation bar shader bit 32.

    public boolean isEmpty() {
        // Delegates to isBlank, so bit 1 is ignored here too.
        return isBlank();
    }

    public void clear() {
        reset();
    }

    public boolean isDomainEnabled() {
        return isJavascriptEnabled();
    }

    /**
     * Writes bit 1 set with the given value; mergeGalvoBex treats the conf as active only when
     * enabled is true.
     */
    public void setDomainEnabled(boolean enabled) {
        setJavascriptEnabled(enabled);
    }

    public int getTextSize(int defaultTextSize) {
        return textSizeOr(defaultTextSize);
    }

    public int getUserAgentId() {
        return getUserAgentChoice();
    }

    public void setUserAgentId(int id) {
        setUserAgentChoice(id);
    }

    public String getCustomUserAgent(String defaultUserAgent) {
        return effectiveUserAgent(defaultUserAgent);
    }

    public boolean getAutoplay(boolean defaultValue) {
        return autoplayOr(defaultValue);
    }

    public void resetAutoplay() {
        clearAutoplay();
    }

    public boolean hasLoadImages() {
        return hasImages();
    }

    public boolean getLoadImages(boolean defaultValue) {
        return imagesOr(defaultValue);
    }

    public void setLoadImages(boolean enabled) {
        setImages(enabled);
    }

    public void resetLoadImages() {
        clearImages();
    }

    public boolean hasAdBlock() {
        return hasAds();
    }

    public boolean getAdBlock(boolean defaultValue) {
        // The two inversions cancel: this equals flagOr(1024, defaultValue), true when ads are
        // blocked. Example: unset gives the default; set with the value bit on gives true.
        return !adsOr(!defaultValue);
    }

    public void setAdBlock(boolean enabled) {
        // Blocking calls setAds(false), so the value bit 1024 is on, which getAdBlock reads as
        // true.
        setAds(!enabled);
    }

    public void resetAdBlock() {
        clearAds();
    }

    public boolean hasJavaScript() {
        return hasCookies();
    }

    public boolean getJavaScript(boolean defaultValue) {
        return cookiesOr(defaultValue);
    }

    public void setJavaScript(boolean enabled) {
        setCookies(enabled);
    }

    public void resetJavaScript() {
        clearCookies();
    }

    public boolean hasCache() {
        return hasPlugins();
    }

    public boolean getCache(boolean defaultValue) {
        return pluginsOr(defaultValue);
    }

    public void setCache(boolean enabled) {
        setPlugins(enabled);
    }

    public void resetCache() {
        clearPlugins();
    }

    public boolean hasNavbarShader() {
        return hasPopups();
    }

    public boolean getNavbarShader(boolean defaultValue) {
        return popupsOr(defaultValue);
    }

    public void setNavbarShader(boolean enabled) {
        setPopups(enabled);
    }

    public void resetNavbarShader() {
        clearPopups();
    }

    // The page's four-choice rows use the levels above: mixed content is the mixed level (the
    // microphone in the permission client), camera, third-party cookies (the third-party level),
    // local storage (the storage level) and geolocation.

    public int getMixedContentMode() {
        return getMixedLevel();
    }

    public void setMixedContentMode(int mode) {
        setMixedLevel(mode);
    }

    public int getCameraMode() {
        return getCameraLevel();
    }

    public void setCameraMode(int mode) {
        setCameraLevel(mode);
    }

    public int getThirdPartyCookiesMode() {
        return getThirdPartyLevel();
    }

    public void setThirdPartyCookiesMode(int mode) {
        setThirdPartyLevel(mode);
    }

    public int getLocalStorageMode() {
        return getStorageLevel();
    }

    public void setLocalStorageMode(int mode) {
        setStorageLevel(mode);
    }

    public int getGeolocationMode() {
        return getGeoLevel();
    }

    public void setGeolocationMode(int mode) {
        setGeoLevel(mode);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GalvoBex galvoBex = (GalvoBex) obj;
        return this.userAgentChoice == galvoBex.userAgentChoice && ObjectUtils.equalsSafe(this.customUserAgent, galvoBex.customUserAgent) && this.enabledFlags.equals(galvoBex.enabledFlags) && this.flags.equals(galvoBex.flags) && this.textSize == galvoBex.textSize;
    }
}
