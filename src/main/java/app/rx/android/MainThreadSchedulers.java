package app.rx.android;

import android.os.Handler;
import android.os.Looper;

import r6.p_2;

public abstract class MainThreadSchedulers {

    public static final p_2 mainScheduler;

    /**
     * The scheduler is built only when the supplier lambda first reads this holder.
     */
    public abstract static class MainThreadHolder {

        public static final p_2 scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()), true);
    }

    static {
        mainScheduler = p6.a_2.d(() -> MainThreadHolder.scheduler);
    }

    public static p_2 getMainScheduler() {
        return p6.a_2.e(mainScheduler);
    }
}
