package hooks;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Hooks on RxJava's global plugins.
 */
public final class SchedulerHooks {
    private SchedulerHooks() {
    }

    /**
     * Errors that no subscriber can receive (undeliverable ones) go to handler instead of the
     * thread's uncaught exception handler.
     */
    public static void setErrorHandler(Consumer<? super Throwable> handler) {
        RxJavaPlugins.setErrorHandler(handler);
    }
}
