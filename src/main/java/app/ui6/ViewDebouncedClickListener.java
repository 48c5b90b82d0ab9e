/*
 * Forwards a click to onDebouncedClick unless the same view had a forwarded click within
 * minIntervalMs. Times are tracked per view in a WeakHashMap, so views can still be garbage
 * collected.
 */
package app.ui6;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDebouncedClickListener implements View.OnClickListener {
    public final long minIntervalMs;
    public final Map lastClickTimes;

    public ViewDebouncedClickListener() {
        this(300L);
    }

    public ViewDebouncedClickListener(long minIntervalMs) {
        this.minIntervalMs = minIntervalMs;
        this.lastClickTimes = new WeakHashMap();
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        Long lastClick = (Long) this.lastClickTimes.get(v);
        long currentTime = SystemClock.elapsedRealtime();
        // Ignored clicks do not update the stored time. With 300 ms, clicks at 0, 200 and 350 fire
        // at 0 and 350.
        if (lastClick == null || Math.abs(currentTime - lastClick) > this.minIntervalMs) {
            this.lastClickTimes.put(v, currentTime);
            onDebouncedClick(v);
        }
    }
}
