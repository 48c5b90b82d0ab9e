/*
 * Dagger factory that builds a CachedItemStore from a provided ConfigStore.
 */
package app.store2;

import app.data.conf.ConfigStore;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class ItemStoreProvider implements Factory<CachedItemStore> {
    public final Provider provider;

    public ItemStoreProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public CachedItemStore get() {
        // Each call fetches a ConfigStore and builds a new store, whose constructor starts its own
        // background refresh.
        return create((ConfigStore) this.provider.get());
    }

    public static ItemStoreProvider of(Provider provider) {
        return new ItemStoreProvider(provider);
    }

    public static CachedItemStore create(ConfigStore store) {
        return new CachedItemStore(store);
    }
}
