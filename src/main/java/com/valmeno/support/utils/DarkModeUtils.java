/*
 * Reports dark theme by masking the configuration's uiMode to its night bits and comparing them
 * with night-yes.
 */
package com.valmeno.support.utils;

import android.content.Context;
import android.content.res.Configuration;

public abstract class DarkModeUtils {
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
