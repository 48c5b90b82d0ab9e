package logging;

import android.util.Log;

/**
 * Tagged lines for the app's log (the downloader's classes name their tag first); each goes to
 * Logger's planted trees.
 */
public final class Log2 {
    private Log2() {
    }

    public static void d(String tag, String message, Object... args) {
        Logger.println(Log.DEBUG, tag, null, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        Logger.println(Log.INFO, tag, null, message, args);
    }

    public static void log(String tag, String message, Object... args) {
        Logger.println(Log.INFO, tag, null, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        Logger.println(Log.WARN, tag, null, message, args);
    }

    public static void error(String tag, String message, Throwable t) {
        Logger.println(Log.ERROR, tag, t, message);
    }
}
