/*
 * Provides the RxJava main-thread Scheduler: a HandlerScheduler on the main Looper with
 * asynchronous messages, built in a nested holder class. It is passed through RxAndroidPlugins
 * once at initialisation and again on every getMainScheduler call, so plugin hooks can replace it.
 */
package app.rx.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;

public abstract class MainThreadSchedulers {

    public static final Scheduler mainScheduler;

    public abstract static class MainThreadHolder {

        public static final Scheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), true);
    }

    static {
        mainScheduler = io.reactivex.rxjava3.android.plugins.RxAndroidPlugins.initMainThreadScheduler(() -> MainThreadHolder.scheduler);
    }

    public static Scheduler getMainScheduler() {
        return io.reactivex.rxjava3.android.plugins.RxAndroidPlugins.onMainThreadScheduler(mainScheduler);
    }
}
