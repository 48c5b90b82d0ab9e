/*
 * Startup migration step that reads the old boolean web preferences and packs them into one
 * WebSettingsFlags value, which it saves through LayoutSettings. Each key falls back to the matching
 * bit of a defaults object, so a missing preference keeps its default. getVersion reports this
 * step as version 3.
 */
package unnamed;

import logging.Logger;
import app.storage.WebSettingsFlags;

public class WebSettingsUpgrade2 implements StartupStep {
    public final PreferenceStore prefs;
    public final LayoutSettings settings;

    public WebSettingsUpgrade2(PreferenceStore prefs, LayoutSettings settings) {
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override
    public void upgrade() {
        // Starts from an all-clear flag set, so any bit whose setter is not called below stays 0.
        WebSettingsFlags flags = new WebSettingsFlags(0);
        // Holds the default value of every flag
        WebSettingsFlags defaults = new WebSettingsFlags(96495257);
        flags.setFocusable(this.prefs.getBoolean("adblockplus", defaults.isLocked()));
        flags.setMultiline(this.prefs.getBoolean("locationaccess", defaults.isInset()));
        flags.setAccessible(this.prefs.getBoolean("java", defaults.isMargined()));
        flags.setDrawn(!this.prefs.getBoolean("blockimages", !defaults.isCentered()));
        flags.setSelectedState(this.prefs.getBoolean("imageswitch", defaults.isStretched()));
        flags.setIncognitoMode(this.prefs.getBoolean("incognitoMode", defaults.isPadded()));
        flags.setPressed(this.prefs.getBoolean("donottrack", defaults.isBorderless()));
        flags.setVisibleState(this.prefs.getBoolean("smartback", defaults.isClipped()));
        flags.setEnabledState(!this.prefs.getBoolean("ignoresecondarysslerror", !defaults.isRounded()));
        flags.setLongClickable(this.prefs.getBoolean("requestdesktopsite", defaults.isTransparent()));
        flags.setNoFilter(this.prefs.getBoolean("webpagedebug", defaults.isScrollable()));
        // Set unconditionally; no preference is read for this bit.
        flags.setHidden(true);
        flags.setInlined(!this.prefs.getBoolean("3rdcookies", !defaults.isExpanded()));
        flags.setSelectable(this.prefs.getBoolean("blockpopup", defaults.isAnimated()));
        // Every bit is written in one call, after all setters have run.
        this.settings.saveLayoutFlags(flags);
        Logger.log("upgrade web settings flag done, result: %s", Long.toBinaryString(flags.getValue()));
    }

    @Override
    public int getVersion() {
        return 3;
    }
}
