/*
 * Chooses how an ActivityOptions allows background activity starts for PendingIntent launches,
 * based on the platform level. Before API 34 nothing is changed. API 34 and 35 get the public
 * ALLOWED mode. Later levels get the ALLOW_ALWAYS value, which getBackgroundStartAllowAlwaysMode
 * reads by reflection.
 */
package app.util;

import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * 處理 PendingIntent 的背景啟動問題
 */
public abstract class ActivityOptionsUtils {

    /**
     * 以反射 API 取得 MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS 常數
     */
    public static int getBackgroundStartAllowAlwaysMode() {
        try {
            Field allowAlways = ActivityOptions.class
                    .getDeclaredField("MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS");
            allowAlways.setAccessible(true);
            // The field is static, so getInt takes a null receiver, and setAccessible lets a field
            // that is not public be read. A missing field or denied access is rethrown unchecked,
            // so applyBackgroundStartMode fails instead of quietly leaving the mode unset.
            return allowAlways.getInt(null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException("Background start mode cannot be found.", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Background start mode cannot be found.", e);
        }
    }

    /**
     * 設定適合的背景啟動模式
     */
    public static void applyBackgroundStartMode(ActivityOptions activityOptions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14 以前不需要處理
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Android 14、15 使用 MODE_BACKGROUND_ACTIVITY_START_ALLOWED
            activityOptions.setPendingIntentBackgroundActivityStartMode(
                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        } else {
            // 較新版本以反射取得 MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS
            activityOptions.setPendingIntentBackgroundActivityStartMode(
                    getBackgroundStartAllowAlwaysMode());
        }
    }
}
