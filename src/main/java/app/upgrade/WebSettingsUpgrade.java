/*
 * Version 3 upgrade step that rebuilds WebSettingsFlags from zero, fills fourteen settings from
 * legacy booleans with a fixed default flag set as the fallback, marks the result migrated and
 * saves it.
 */
package app.upgrade;

import logging.Logger;
import app.storage.KeyValueStore;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

/** Migrate bool prefs into WebSettingsFlags.
 * Absent prefs take their values from the default flags. */
public class WebSettingsUpgrade implements UpgradeStep {
    public final KeyValueStore prefs;
    public final WebViewSettings settings;

    public WebSettingsUpgrade(KeyValueStore prefs, WebViewSettings settings) {
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override public int getVersion() { return 3; }

    @Override public void apply() {
        // Starting from 0 rather than the stored or default bits means any flag not set below is
        // saved as off.
        WebSettingsFlags webSettingsFlags = new WebSettingsFlags(0);
        // Used only to read fallbacks for preferences that are absent.
        WebSettingsFlags defaultFlags = new WebSettingsFlags(96495257);
        webSettingsFlags.setAdBlockPlus(prefs.getBoolean(
                "adblockplus",
                defaultFlags.isAdBlockPlus()));
        webSettingsFlags.setLocationAccess(prefs.getBoolean(
                "locationaccess",
                defaultFlags.isLocationAccess()));
        webSettingsFlags.setJavaEnabled(prefs.getBoolean(
                "java",
                defaultFlags.isJavaEnabled()));
        // The stored boolean is negated, and its fallback is negated before it is read, so an
        // absent key gives the default while a stored true sets blockImages to false.
        webSettingsFlags.setBlockImages(!prefs.getBoolean(
                "blockimages",
                !defaultFlags.isBlockImages()));
        webSettingsFlags.setImageSwitch(prefs.getBoolean(
                "imageswitch",
                defaultFlags.isImageSwitch()));
        webSettingsFlags.setIncognitoMode(prefs.getBoolean(
                "incognitoMode",
                defaultFlags.isIncognitoMode()));
        webSettingsFlags.setDoNotTrack(prefs.getBoolean(
                "donottrack",
                defaultFlags.isDoNotTrack()));
        webSettingsFlags.setDataSaving(prefs.getBoolean(
                "datasaving",
                defaultFlags.isDataSaving()));
        webSettingsFlags.setSmartBack(prefs.getBoolean(
                "smartback",
                defaultFlags.isSmartBack()));
        // The same double negation as for "blockimages": an absent key keeps the default, and a
        // stored true turns the flag off.
        webSettingsFlags.setIgnoreSecondarySslError(!prefs.getBoolean(
                "ignoresecondarysslerror",
                !defaultFlags.isIgnoreSecondarySslError()));
        webSettingsFlags.setRequestDesktopSite(prefs.getBoolean(
                "requestdesktopsite",
                defaultFlags.isRequestDesktopSite()));
        webSettingsFlags.setWebPageDebug(prefs.getBoolean(
                "webpagedebug",
                defaultFlags.isWebPageDebug()));
        // Set unconditionally, so the saved flags always carry the migrated mark.
        webSettingsFlags.setMigrated(true);
        // A stored true for "3rdcookies" turns third-party cookies off; an absent key keeps the
        // default.
        webSettingsFlags.setAcceptThirdPartyCookies(!prefs.getBoolean(
                "3rdcookies",
                !defaultFlags.isAcceptThirdPartyCookies()));
        webSettingsFlags.setBlockPopup(prefs.getBoolean(
                "blockpopup",
                defaultFlags.isBlockPopup()));
        settings.saveWebSettingsFlags(webSettingsFlags);
        // Logs the saved bits in binary.
        Logger.info("upgrade web settings flag done, result: %s", Long.toBinaryString(webSettingsFlags.getBits()));
    }
}
