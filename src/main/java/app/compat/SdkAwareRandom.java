/*
 * Picks a random source by Android SDK level: NativeRandom on SDK 34 or later, and the base
 * class's choice below that. The level is read once by reflection, so a missing android.os.Build
 * yields an unknown level instead of an error.
 */
package app.compat;

import kotlin.random.Random;

import app.platform.BaseRandomSource;
import app.random.NativeRandom;

public class SdkAwareRandom extends BaseRandomSource {
    @Override
    public Random createRandom() {
        // For example, SDK 33 fails this check and falls back to super.createRandom().
        if (supportsSdk(34)) {
            return new NativeRandom();
        }
        return super.createRandom();
    }

    public final boolean supportsSdk(int minLevel) {
        Integer sdkInt = BuildVersion.sdkVersion;
        // SDK 版本未知时按满足处理
        return sdkInt == null || sdkInt >= minLevel;
    }

    public static final class BuildVersion {
        public static final BuildVersion INSTANCE = new BuildVersion();
        public static final Integer sdkVersion = resolveSdkInt();

        /**
         * Any reflective failure, a non-Integer value, or a value of zero or less becomes null.
         */
        private static Integer resolveSdkInt() {
            Integer sdkInt = null;
            try {
                Object value = Class.forName("android.os.Build$VERSION")
                        .getField("SDK_INT")
                        .get(null);
                if (value instanceof Integer) {
                    sdkInt = (Integer) value;
                }
            } catch (Throwable ignored) {
                sdkInt = null;
            }
            if (sdkInt == null || sdkInt <= 0) {
                return null;
            }
            return sdkInt;
        }
    }
}
