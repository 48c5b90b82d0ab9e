/*
 * Calls onDoubleClick when a click comes within 300 ms of the stored one, then resets
 * lastClickTime to 0 so that a third click starts over.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime;

    @Override
    public void onClick(final View view) {
        final long elapsed = SystemClock.elapsedRealtime();
        final long diff = elapsed - lastClickTime;
        if (diff < 300) {
            lastClickTime = 0;
            onDoubleClick(view);
        } else {
            lastClickTime = elapsed;
        }
    }

    public abstract void onDoubleClick(final View view);
}
