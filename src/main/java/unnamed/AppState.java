/*
 * Volatile process-wide flags and an ErrorConsumer slot, visible across threads without locking;
 * enabled starts true.
 */
package unnamed;

public abstract class AppState {

    public static volatile boolean enabled = true;
    public static volatile boolean initialized;
    public static volatile ErrorConsumer instance;

    public static ErrorConsumer getInstance() {
        return instance;
    }
}
