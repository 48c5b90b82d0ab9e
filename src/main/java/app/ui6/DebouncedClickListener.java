package app.ui6;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime;

    public abstract void onDebouncedClick(View v);

    // Fires only on the second of two clicks less than 300 ms apart.
    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - this.lastClickTime >= 300) {
            this.lastClickTime = currentTime;
            return;
        }
        // Resetting to 0 makes a third quick click start a new pair instead of firing again.
        this.lastClickTime = 0L;
        onDebouncedClick(v);
    }
}
