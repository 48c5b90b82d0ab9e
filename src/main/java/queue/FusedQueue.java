package queue;

import app.compat2.Disposable;

/**
 * A fusion-capable queue that can also be disposed.
 */
public abstract interface FusedQueue extends FusionQueue, Disposable {
}
