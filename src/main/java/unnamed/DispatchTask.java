/*
 * Captures a dispatcher, a Bundle, two FileEntry values and a time in milliseconds, and passes
 * them unchanged to EntryDispatcher.dispatch when run.
 */
package unnamed;

import android.os.Bundle;

public final class DispatchTask implements Runnable {
    public final EntryDispatcher owner;
    public final Bundle bundle;
    public final FileEntry first;
    public final FileEntry second;
    public final long timeMillis;

    public DispatchTask(EntryDispatcher owner, Bundle bundle, FileEntry first, FileEntry second, long timeMillis) {
        this.owner = owner;
        this.bundle = bundle;
        this.first = first;
        this.second = second;
        this.timeMillis = timeMillis;
    }

    public final void run() {
        EntryDispatcher.dispatch(owner, bundle, first, second, timeMillis);
    }
}
