/*
 * Formats a past millisecond timestamp as a localized relative phrase. Anything under one whole
 * minute old, including future times, gives the "just now" string. Otherwise DateUtils formats the
 * span at minute resolution, and the flags shape any absolute date it shows.
 */
package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import app.resources.ids.ResourceIds;

public abstract class RelativeTime {

    public static String formatRelativeTime(Context context, long timestamp) {
        int interval = (int) ((System.currentTimeMillis() - timestamp) / 1000 / 60);
        if (interval < 1) {
            return context.getString(ResourceIds.justNow);
        } else {
            long now = System.currentTimeMillis();
            long diff = 60 * 1000;
            int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
            return DateUtils.getRelativeTimeSpanString(timestamp, now, diff, flags).toString();
        }
    }

}
