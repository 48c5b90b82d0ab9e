/*
 * Abstract step that turns one object into a result, given a ContinuationCallback.
 */
package app.sequence;

import app.coroutine.ContinuationCallback;

public abstract class Transformer {

    public abstract Object transform(Object obj, ContinuationCallback callback);

}
