/*
 * Callback exposing a coroutine context and resuming with any result object.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface ContinuationCallback {
    CoroutineContext getContext();
    void resumeWith(Object object);
}
