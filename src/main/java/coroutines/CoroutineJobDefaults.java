/*
 * Static cancellation entry points that forward straight to CoroutineJobDefaultsKt, whose
 * cancelDefault in turn calls back into cancel here.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineJobDefaults {
    public static void cancelDefault(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        CoroutineJobDefaultsKt.cancelDefault(context, cause, mask, marker);
    }

    public static final void cancel(CoroutineContext context, CancellationException cause) {
        CoroutineJobDefaultsKt.cancel(context, cause);
    }
}
