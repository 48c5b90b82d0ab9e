package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log: every call is handed to each planted tree (BrowserApp plants a FileLogTree), so
 * nothing is written while no tree is planted. Messages with arguments are formatted with
 * String.format; a message without a placeholder gets its arguments appended after ": ". A
 * throwable's stack trace follows the message on its own line. Calls that take only a throwable log
 * at the level their name gives (error when the name gives none).
 */
public final class Logger {

    /**
     * A receiver of log lines, as getTrees lists them.
     */
    public interface Entry {
        void log(int priority, String tag, String message, Throwable t);
    }

    public abstract static class Tree implements Entry {
        @Override
        public abstract void log(int priority, String tag, String message, Throwable t);
    }

    public static final List<Tree> trees = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        trees.add(tree);
    }

    public static List<Tree> getTrees() {
        return new ArrayList<>(trees);
    }

    /**
     * Hands one line to every tree; tag may be null.
     */
    public static void println(int priority, String tag, Throwable t, String message, Object... args) {
        if (trees.isEmpty()) {
            return;
        }
        String text = format(message, args);
        if (t != null) {
            String stackTrace = Log.getStackTraceString(t);
            text = text == null || text.isEmpty() ? stackTrace : text + "\n" + stackTrace;
        }
        for (Tree tree : trees) {
            tree.log(priority, tag, text, t);
        }
    }

    public static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        if (message.indexOf('%') < 0) {
            StringBuilder sb = new StringBuilder(message);
            for (Object arg : args) {
                sb.append(": ").append(arg);
            }
            return sb.toString();
        }
        return String.format(message, args);
    }

    // ================= DEBUG =================

    public static void d(String message, Object... args) {
        println(Log.DEBUG, null, null, message, args);
    }

    public static void debug(String message, Object... args) {
        println(Log.DEBUG, null, null, message, args);
    }

    public static void log(String message, Object... args) {
        println(Log.DEBUG, null, null, message, args);
    }

    // ================= INFO =================

    public static void i(String message, Object... args) {
        println(Log.INFO, null, null, message, args);
    }

    public static void info(String message, Object... args) {
        println(Log.INFO, null, null, message, args);
    }

    public static void info(Throwable t) {
        println(Log.INFO, null, t, null);
    }

    // ================= WARN =================

    public static void warn(String message, Object... args) {
        println(Log.WARN, null, null, message, args);
    }

    public static void warn(Throwable t) {
        println(Log.WARN, null, t, null);
    }

    public static void warn(Throwable t, String message, Object... args) {
        println(Log.WARN, null, t, message, args);
    }

    public static void warning(Throwable t) {
        println(Log.WARN, null, t, null);
    }

    public static void logWarn(String message, Object... args) {
        println(Log.WARN, null, null, message, args);
    }

    public static void logWarning(String message, Object... args) {
        println(Log.WARN, null, null, message, args);
    }

    public static void logWarning(Throwable t) {
        println(Log.WARN, null, t, null);
    }

    public static void logFormatted(String message, Object... args) {
        println(Log.WARN, null, null, message, args);
    }

    // ================= ERROR =================

    public static void e(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void error(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void printError(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void log(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void exception(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void report(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void logError(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void logException(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void logThrowable(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void logFailure(Throwable t) {
        println(Log.ERROR, null, t, null);
    }

    public static void exceptionWithMessage(Throwable t, String message, Object... args) {
        println(Log.ERROR, null, t, message, args);
    }

    public static void logException(Throwable t, String message, Object... args) {
        println(Log.ERROR, null, t, message, args);
    }

    public static void logFormattedThrowable(Throwable t, String message, Object... args) {
        println(Log.ERROR, null, t, message, args);
    }
}
