/*
 * Builds a new AddonStore on every get() call from the DatabaseHelper that the wrapped provider
 * produces, so nothing is cached between calls.
 */
package unnamed;

import database.DatabaseHelper;

import javax.inject.Provider;

public final class DependencyProvider implements dagger.internal.Factory {
    public final Provider provider;

    public DependencyProvider(Provider provider) {
        this.provider = provider;
    }

    public static DependencyProvider create(Provider provider) {
        return new DependencyProvider(provider);
    }

    public static AddonStore newInstance(DatabaseHelper repository) {
        return new AddonStore(repository);
    }

    @Override
    public AddonStore get() {
        // The cast throws ClassCastException if the provider returns anything other than a
        // DatabaseHelper.
        return newInstance((DatabaseHelper) provider.get());
    }
}
