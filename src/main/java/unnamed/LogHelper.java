package unnamed;

/**
 * Static logging calls taking a tag and a message; every body is empty, so calls do nothing.
 */
public abstract class LogHelper {
    public static void error(String tag, String msg, Throwable throwable) {}
    public static void warning(String tag, String msg) {}
    public static void debug(String tag, String msg) {}
    public static void info(String tag, String fmt, Object... args) {}
}
