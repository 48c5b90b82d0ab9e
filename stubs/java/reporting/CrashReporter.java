package reporting;

import android.util.Log;

import logging.Logger;

/**
 * Stand-in for the crash-reporting service that BrowserApp's crash handler reports to (no
 * registry serves it, and a reporting service is not rebuilt): each report goes to the system log
 * and, at error level under its tag, to the planted Logger trees (the log file). No report leaves
 * the device.
 */
public final class CrashReporter {
    public static volatile CrashReporter instance;

    public static CrashReporter getInstance() {
        CrashReporter reporter = instance;
        if (reporter == null) {
            synchronized (CrashReporter.class) {
                reporter = instance;
                if (reporter == null) {
                    reporter = new CrashReporter();
                    instance = reporter;
                }
            }
        }
        return reporter;
    }

    public void report(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
        Logger.println(Log.ERROR, tag, throwable, message);
    }
}
