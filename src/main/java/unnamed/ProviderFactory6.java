/*
 * Produces a new ScriptViewModel on every get() call, built from the RemoteSource that the wrapped
 * Provider supplies.
 */
package unnamed;

import javax.inject.Provider;

public final class ProviderFactory6 implements dagger.internal.Factory {
    public final Provider provider;

    public ProviderFactory6(Provider provider3) {
        this.provider = provider3;
    }

    public static ProviderFactory6 create(Provider provider3) {
        return new ProviderFactory6(provider3);
    }

    public static ScriptViewModel wrap(RemoteSource remoteSource) {
        return new ScriptViewModel(remoteSource);
    }

    @Override
    public ScriptViewModel get() {
        // The provider's result is cast, so any value that is not a RemoteSource fails here with a
        // ClassCastException.
        return wrap((RemoteSource) this.provider.get());
    }
}
