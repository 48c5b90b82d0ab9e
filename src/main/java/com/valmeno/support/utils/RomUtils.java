/*
 * Identifies the device's vendor system build and its brand. isRom probes vendor system properties
 * through getSystemProperty, which runs getprop, and keeps the first match in the shared static
 * romName so later calls only compare strings. The brand helpers skip that path and compare
 * against DeviceInfo's brand and manufacturer.
 */
package com.valmeno.support.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

import unnamed.DeviceInfo;

public abstract class RomUtils {
    /**
     * Cached detection result; null means detection has not run yet, and any value set here
     * short-circuits every later isRom call.
     */
    public static String romName;

    public static boolean isRom(String rom) {
        String cached = romName;
        if (cached != null) {
            return cached.equals(rom);
        }
        // Property checks run in a fixed priority order and the first non-empty one wins;
        // TextUtils.isEmpty treats a null read and an empty line alike.
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name")) || !TextUtils.isEmpty(getSystemProperty("ro.mi.os.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else if (DeviceInfo.getDisplay() != null && DeviceInfo.getDisplay().toUpperCase(Locale.ROOT).contains("FLYME")) {
            romName = "FLYME";
        } else if (DeviceInfo.getManufacturer() != null) {
            romName = DeviceInfo.getManufacturer().toUpperCase(Locale.ROOT);
        } else {
            romName = "UNKNOWN";
            try {
                Method declaredMethod = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand");
                // The reflection lookup only runs when no manufacturer is known. It compares the
                // invoked result with lowercase "harmony", and any failure leaves "UNKNOWN".
                if ("HARMONY".toLowerCase(Locale.ROOT).equals(declaredMethod.invoke(Class.forName("com.huawei.system.BuildEx"), null))) {
                    romName = "HARMONY";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return romName.equals(rom);
    }

    public static boolean isBrandMatch(String brand) {
        return (brand.equalsIgnoreCase(DeviceInfo.getBrand()) || brand.equalsIgnoreCase(DeviceInfo.getManufacturer()));
    }

    public static String getSystemProperty(String key) {
        String value = null;
        BufferedReader reader = null;
        try {
            // Only the first output line of getprop is read. The result is null when exec throws
            // IOException before the reader exists.
            Process process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = reader.readLine();
        } catch (IOException e) {
            if (reader == null) {
                return value;
            }
        } catch (Throwable error) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            throw error;
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * These brand checks read DeviceInfo rather than the cached ROM name, so a brand check and
     * isRom with the same word can disagree; a null argument to isBrandMatch throws
     * NullPointerException.
     */
    public static boolean isHuawei() {
        return isBrandMatch("HUAWEI");
    }

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isHonor() {
        return isBrandMatch("HONOR");
    }

    public static boolean isHarmony() {
        return isRom("HARMONY");
    }

    public static boolean isOnePlus() {
        return isBrandMatch("OnePlus");
    }

    public static boolean isOppo() {
        return isBrandMatch("OPPO");
    }
}
