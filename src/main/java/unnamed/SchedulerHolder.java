/*
 * Provides a main-thread Scheduler on a main-Looper Handler, passed through SchedulerPlugins at
 * creation and on every getMainScheduler call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.rxjava3.core.Scheduler;

public abstract class SchedulerHolder {
    public static final Scheduler MAIN_SCHEDULER = SchedulerPlugins.wrapSupplier(() -> MainSchedulerHolder.SCHEDULER);

    /**
     * The nested class delays building the scheduler until the supplier first reads it.
     */
    public abstract static class MainSchedulerHolder {
        public static final Scheduler SCHEDULER = new HandlerScheduler(new Handler(Looper.getMainLooper()), true);
    }

    public static Scheduler getMainScheduler() {
        return SchedulerPlugins.wrapScheduler(MAIN_SCHEDULER);
    }
}
