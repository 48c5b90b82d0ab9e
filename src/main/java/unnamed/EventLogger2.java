/*
 * Binds a Logger2 to a fixed priority and two flags, so callers pass only a message and up to
 * three arguments. Each method forwards to logger.log and fills the unused argument slots with
 * null.
 */
package unnamed;

public final class EventLogger2 {
    public final int priority;
    public final boolean throttled;
    public final boolean sampled;
    public final Logger2 logger;

    public EventLogger2(Logger2 logger, int priority, boolean throttled, boolean sampled) {
        this.logger = logger;
        this.priority = priority;
        this.throttled = throttled;
        this.sampled = sampled;
    }

    public final void logMessage(String message) {
        logger.log(priority, throttled, sampled, message, null, null, null);
    }

    public final void logWithArg(String message, Object arg) {
        logger.log(priority, throttled, sampled, message, arg, null, null);
    }

    public final void logWithTwoArgs(String message, Object arg1, Object arg2) {
        logger.log(priority, throttled, sampled, message, arg1, arg2, null);
    }

    public final void logWithThreeArgs(String message, Object arg1, Object arg2, Object arg3) {
        logger.log(priority, throttled, sampled, message, arg1, arg2, arg3);
    }
}
