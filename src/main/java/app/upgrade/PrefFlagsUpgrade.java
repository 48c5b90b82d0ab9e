/*
 * Version 9 upgrade step that builds ExtendedFlags from DEFAULT_FLAGS, copies seven legacy boolean
 * preferences into them and saves the result.
 */
package app.upgrade;

import app.storage.ExtendedFlags;
import app.storage.KeyValueStore;
import app.storage.WebViewSettings;

/** Migrates legacy boolean preferences into ExtendedFlags.
 * A missing preference keeps the value the flags already hold. */
public class PrefFlagsUpgrade implements UpgradeStep {
    public final KeyValueStore prefs;
    public final WebViewSettings settings;

    public PrefFlagsUpgrade(KeyValueStore prefs, WebViewSettings settings) {
        this.prefs = prefs;
        this.settings = settings;
    }

    @Override public int getVersion() { return 9; }

    @Override public void apply() {
        // Starts from the defaults rather than the stored flags, so bits other than these seven
        // are saved with their default values, not the values stored before.
        ExtendedFlags flags = new ExtendedFlags(ExtendedFlags.DEFAULT_FLAGS);

        flags.setFlag1(prefs.getBoolean("hidestatus", flags.isFlag1()));
        flags.setFlag2(prefs.getBoolean("colormode", flags.isFlag2()));
        flags.setFlag4(prefs.getBoolean("autovideobtn", flags.isFlag4()));
        flags.setFlag8(prefs.getBoolean("volume", flags.isFlag8()));
        flags.setFlag16(prefs.getBoolean("pulltorefresh", flags.isFlag16()));
        flags.setFlag32(prefs.getBoolean("backforwardgesture", flags.isFlag32()));
        flags.setFlag64(prefs.getBoolean("builtin", flags.isFlag64()));

        settings.saveExtendedFlags(flags);
    }
}
