/*
 * Version 11 upgrade step that reads the stored ExtendedFlags, changes only flag 1024 and saves
 * them back.
 */
package app.upgrade;

import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;
import app.util.BuildConfig;
import app.util.ChannelUtils;

/** Sets the 1024 flag for dev or debug builds and clears it otherwise. */
public class ReadingFlagUpgrade implements UpgradeStep {
    public final WebViewSettings settings;

    public ReadingFlagUpgrade(WebViewSettings settings) {
        this.settings = settings;
    }

    @Override public int getVersion() { return 11; }

    @Override public void apply() {
        ExtendedFlags flags = settings.getExtendedFlags();
        // Unlike FlagBitUpgrade, this step does not check the channel.
        flags.setFlag1024(ChannelUtils.isDevBuild() || BuildConfig.isDebug());
        settings.saveExtendedFlags(flags);
    }
}
