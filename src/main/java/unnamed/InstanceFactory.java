/*
 * Builds a new DataAccessService on every get(), wrapping the DataAccess object that the provider
 * given at construction returns.
 */
package unnamed;

import javax.inject.Provider;

public final class InstanceFactory implements dagger.internal.Factory {
    public final Provider provider;

    public InstanceFactory(Provider provider) {
        this.provider = provider;
    }

    @Override
    public DataAccessService get() {
        // The provider's result is cast to DataAccess, so any other type fails here with a
        // ClassCastException.
        return createInstance((DataAccess) this.provider.get());
    }

    public static DataAccessService createInstance(DataAccess dataAccess) {
        return new DataAccessService(dataAccess);
    }

    public static InstanceFactory create(Provider provider0) {
        return new InstanceFactory(provider0);
    }
}
