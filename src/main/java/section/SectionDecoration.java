package section;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * Names the sections of a time-ordered list: one section per local calendar day, titled today,
 * yesterday, some days ago within the week, and by its date before that.
 */
public class SectionDecoration {
    public final Context context;

    public SectionDecoration(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The start of the local day that holds time (milliseconds); rows with the same key share a
     * section.
     */
    public long getSectionKey(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public String getTitle(long time) {
        long now = System.currentTimeMillis();
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE);
    }
}
