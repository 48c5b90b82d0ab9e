package scope;

import autodispose2.lifecycle.LifecycleScopes;

import reactive.JsonObjectWrapper;

public final class ScopeResolver {
    private ScopeResolver() {
    }

    /**
     * The scope from the provider's current event to its corresponding end event; throws
     * LifecycleEndedException (through the error handler) when the lifecycle has ended.
     */
    public static JsonObjectWrapper resolve(EventScopeProvider<?> provider) {
        return new JsonObjectWrapper(LifecycleScopes.resolveScopeFromLifecycle(provider));
    }
}
