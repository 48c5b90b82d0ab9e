package com.valmeno.support.crash;

/**
 * Installs the process-wide handler for uncaught thread exceptions. The app's handler is called
 * for every uncaught exception; a Throwable it raises itself is swallowed so that the handler
 * cannot fail again.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler handler;

    private CrashHandler(Thread.UncaughtExceptionHandler handler) {
        this.handler = handler;
    }

    public static void setHandler(Thread.UncaughtExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler == null ? null : new CrashHandler(handler));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            handler.uncaughtException(thread, throwable);
        } catch (Throwable ignored) {
        }
    }
}
