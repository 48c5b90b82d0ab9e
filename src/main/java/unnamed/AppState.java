/*
 * Volatile process-wide flags and an Consumer slot, visible across threads without locking;
 * enabled starts true.
 */
package unnamed;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class AppState {

    public static volatile boolean enabled = true;
    public static volatile boolean initialized;
    public static volatile Consumer instance;

    public static Consumer getInstance() {
        return instance;
    }
}
