package app.util;

import android.text.TextUtils;

/**
 * The title a tab row or tab preview shows: the page's title without surrounding blanks, or null
 * when the page gave none (the caller then falls back to the URL).
 */
public abstract class TitleFormatter {

    public static String formatTitle(String title, String url) {
        if (title == null) {
            return null;
        }
        String trimmed = title.trim();
        return TextUtils.isEmpty(trimmed) ? null : trimmed;
    }
}
