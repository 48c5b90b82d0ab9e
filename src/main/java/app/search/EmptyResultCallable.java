/*
 * Supplies an empty list as the result of a no-op suggestion task.
 */
package app.search;

import java.util.Collections;
import java.util.concurrent.Callable;

public final class EmptyResultCallable implements Callable {

    @Override
    public final Object call() {
        return Collections.emptyList();
    }
}
