/*
 * cancelDefault passes a null cause when mask is odd, e.g. 1 or 3, and the given cause otherwise,
 * then goes through CoroutineJobDefaults.cancel to cancel here, which looks up the job by
 * CoroutineJob.KEY.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineJobDefaultsKt {
    // Bit 0 of mask means no cause was passed.
    public static void cancelDefault(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        if ((mask & 1) != 0) {
            cause = null;
        }

        CoroutineJobDefaults.cancel(context, cause);
    }

    public static final void cancel(CoroutineContext context, CancellationException cause) {
        context.get(CoroutineJob.KEY);
    }
}
