/*
 * Named accessors over BitFlags, each reading or writing one fixed bit, plus a default value that
 * depends on the build. The setFlagN and isFlagN pairs store the boolean as given. The
 * setClearedFlagN and isNotFlagN pairs store its negation, so a cleared bit reads as true. Some
 * bits can be reached through two names that share the same storage.
 */
package app.storage;

import app.util.BuildConfig;
import app.util.ChannelUtils;

/**
 * ExtendedBitFlags
 *
 */
public class ExtendedFlags extends BitFlags {

    /**
     * 1024 is added for a dev or debug build, 0xe2 always, and 32768 when either ChannelUtils
     * channel check is true. For example, a release build failing both checks gives exactly 0xe2,
     * while a debug build passing one check gives 1024 | 0xe2 | 32768.
     */
    public static final int DEFAULT_FLAGS = (!ChannelUtils.isDevBuild() && !BuildConfig.isDebugBuild() ? 0 : 1024)
            | 0xe2
            | (ChannelUtils.isHuawei() || ChannelUtils.isOfficial() ? 32768 : 0);

    public ExtendedFlags(int bits) {
        super(bits);
    }

    public void setFlag2(boolean flag) {
        updateBits(2, flag);
    }

    public void setClearedFlag262144(boolean flag) {
        // Inverted: passing true clears bit 262144 and false sets it. isNotFlag262144 then returns
        // the value that was passed; starting from 0, it reads true before any call.
        updateBits(262144, !flag);
    }

    public void setClearedFlag2048(boolean flag) {
        updateBits(2048, !flag);
    }

    public void setFlag1(boolean flag) {
        updateBits(1, flag);
    }

    public void setClearedFlag524288(boolean flag) {
        updateBits(524288, !flag);
    }

    public void setFlag16(boolean flag) {
        updateBits(16, flag);
    }

    public void setFlag8192(boolean flag) {
        updateBits(8192, flag);
    }

    public void setFlag16384(boolean flag) {
        updateBits(16384, flag);
    }

    public void setClearedFlag131072(boolean flag) {
        updateBits(131072, !flag);
    }

    /**
     * Because DEFAULT_FLAGS may already hold 32768, isNotFlag32768 reads false on such defaults
     * until this is called with true.
     */
    public void setClearedFlag32768(boolean flag) {
        updateBits(32768, !flag);
    }

    public void setFlag512(boolean flag) {
        updateBits(512, flag);
    }

    public void setFlag256(boolean flag) {
        updateBits(256, flag);
    }

    public void setFlag128(boolean flag) {
        updateBits(128, flag);
    }

    public void setFlag8(boolean flag) {
        updateBits(8, flag);
    }

    public boolean isFlag1024() {
        return hasBits(1024);
    }

    public boolean isFlag4() {
        return hasBits(4);
    }

    public boolean isFlag32() {
        return hasBits(32);
    }

    public boolean isFlag64() {
        return hasBits(64);
    }

    public boolean isFlag2() {
        return hasBits(2);
    }

    public boolean isNotFlag262144() {
        return !hasBits(262144);
    }

    public boolean isNotFlag2048() {
        return !hasBits(2048);
    }

    public boolean isFlag1() {
        return hasBits(1);
    }

    public boolean isNotFlag524288() {
        return !hasBits(524288);
    }

    public boolean isFlag16() {
        return hasBits(16);
    }

    public boolean isFlag8192() {
        return hasBits(8192);
    }

    public boolean isFlag16384() {
        return hasBits(16384);
    }

    public boolean isNotFlag131072() {
        return !hasBits(131072);
    }

    public boolean isNotFlag32768() {
        return !hasBits(32768);
    }

    public boolean isFlag512() {
        return hasBits(512);
    }

    public boolean isFlag256() {
        return hasBits(256);
    }

    public boolean isFlag128() {
        return hasBits(128);
    }

    public boolean isFlag8() {
        return hasBits(8);
    }

    public void setFlag1024(boolean flag) {
        updateBits(1024, flag);
    }

    public void setFlag4(boolean flag) {
        updateBits(4, flag);
    }

    public void setFlag32(boolean flag) {
        updateBits(32, flag);
    }

    public void setFlag64(boolean flag) {
        updateBits(64, flag);
    }

    /**
     * The settings order screen's toggle, on bit 8192, which no caller reads under another name.
     */
    public boolean isSettingsOrderEnabled() {
        return hasBits(8192);
    }

    /**
     * Writes the same bit as setFlag8192, so isFlag8192 and isSettingsOrderEnabled always agree.
     */
    public void setSettingsOrderEnabled(boolean flag) {
        updateBits(8192, flag);
    }

    // The switch of the general settings page (row 33): bit 16384, the other bit no caller reads

    public boolean isFlagEnabled() {
        // Delegates to the 16384 accessors, so this pair and isFlag16384/setFlag16384 share one
        // bit.
        return isFlag16384();
    }

    public void setFlagEnabled(boolean flag) {
        setFlag16384(flag);
    }
}
