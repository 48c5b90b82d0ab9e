/*
 * Version 12 upgrade step that sets one ExtendedFlags bit from the build type and channel and
 * saves it, then sets bit 0x20 in the flag bits whenever bit 8 is set.
 */
package app.upgrade;

import app.storage.ExtendedFlags;
import app.storage.WebViewSettings;
import app.util.BuildConfig;
import app.util.ChannelUtils;

public class FlagBitUpgrade implements UpgradeStep {
    public final WebViewSettings settings;

    public FlagBitUpgrade(WebViewSettings settings) {
        this.settings = settings;
    }

    @Override public int getVersion() { return 12; }

    @Override public void apply() {
        ExtendedFlags extendedFlags = settings.getExtendedFlags();
        // True only for dev or debug builds where the ChannelUtils channel check also returns
        // false.
        extendedFlags.setClearedFlag32768((ChannelUtils.isDevBuild() || BuildConfig.isDebug()) && !ChannelUtils.isHuawei());
        settings.saveExtendedFlags(extendedFlags);

        int flags = settings.getFlagBits();
        // Bit 8 set implies bit 0x20 as well.
        if ((flags & 8) != 0) {
            // Example: flags 0x08 become 0x28; flags without bit 8 are not written back.
            flags |= 0x20;
            settings.setFlagBits(flags);
        }
    }
}
