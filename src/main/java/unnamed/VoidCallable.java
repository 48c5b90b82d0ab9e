/*
 * A Callable that also declares a no-argument, no-result invoke method.
 */
package unnamed;

import java.util.concurrent.Callable;

public interface VoidCallable extends Callable {
    void invoke();
}
