package app.util;

import android.content.Context;

import install.InstallerInfo;

import java.util.Locale;

public abstract class ChannelUtils {

    /**
     * The installer name getInstallerName found; BrowserApp asks for it first thing in onCreate
     * (and keeps it as its appInfo). Null before that.
     */
    public static volatile String installerName;

    public static String getChannel() {
        return installerName;
    }

    public static String getChannelCode() {
        return computeHexHash(getChannel());
    }

    public static boolean isOfficial() {
        return true;
    }

    // Sum of each char times its 1-based position, reduced to one byte and shown as upper-case hex.
    public static String computeHexHash(String str) {
        int hash = 0;
        if (str != null) {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                hash += str.charAt(i) * (i + 1);
            }
        }
        // For "AB": 65*1 + 66*2 = 197, and 197 % 256 = 197, giving "C5". There is no leading zero,
        // so 10 gives "A", and a null or empty string gives "0".
        return Integer.toHexString(hash % 256).toUpperCase(Locale.ROOT);
    }

    public static String getInstallerName(Context context) {
        String name = InstallerInfo.getName(context.getApplicationContext());
        // A null installer name becomes "unknown".
        installerName = name == null ? "unknown" : name;
        return installerName;
    }

    public static boolean isDevBuild() {
        return false;
    }

    public static boolean isTestChannel() {
        return false;
    }

    public static boolean isCoolApk() {
        // This is an exact, case-sensitive match against the whole channel string.
        return "coolapk".equals(ChannelUtils.getChannel());
    }

    public static boolean isHuawei() {
        return "huawei".equals(ChannelUtils.getChannel());
    }

    /**
     * Installed from a store in mainland China.
     */
    public static boolean isChinaChannel() {
        return isHuawei() || isCoolApk();
    }

    public static boolean isCnChannel() {
        return isChinaChannel();
    }

    /**
     * A store whose rules allow no chat providers.
     */
    public static boolean isRestrictedChannel() {
        return isHuawei();
    }
}
