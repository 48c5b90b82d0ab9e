package app.scheduler;

import app.util.ThreadUtils;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The app's background scheduler for disk and network work.
 */
public final class AppSchedulers {
    private AppSchedulers() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    /** The app's background pool (ThreadUtils.EXECUTOR) as a scheduler. */
    public static Scheduler background() {
        return Schedulers.from(ThreadUtils.EXECUTOR);
    }
}
