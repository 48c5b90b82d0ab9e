/*
 * Turns a lifecycle source into a ScopeConverter by passing it to o8.b. The source is built by
 * LifecycleBridge from an owner, or from an owner and a given Lifecycle.Event, or a gr2 is passed
 * in directly.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleFlowAdapters {
    public static ScopeConverter fromLifecycleOwner(LifecycleSource owner) {
        return o8.b(LifecycleBridge.fromOwner(owner));
    }

    public static ScopeConverter fromLifecycleEvent(LifecycleSource owner, Lifecycle.Event event) {
        return o8.b(LifecycleBridge.fromEvent(owner, event));
    }

    public static ScopeConverter wrapPublisher(gr2 provider) {
        return o8.b(provider);
    }
}
