package app.store2;

import app.data.conf.ConfigStore;
import app.db.DatabaseHelperProvider;
import app.inject.Provider;

/**
 * Each get() builds a new CachedItemStore, and each one starts its own background load.
 */
public final class ItemStoreProvider implements Provider<CachedItemStore> {
    public final DatabaseHelperProvider provider;

    public ItemStoreProvider(DatabaseHelperProvider provider) {
        this.provider = provider;
    }

    @Override
    public CachedItemStore get() {
        return create((ConfigStore) this.provider.get());
    }

    public static ItemStoreProvider of(DatabaseHelperProvider provider) {
        return new ItemStoreProvider(provider);
    }

    public static CachedItemStore create(ConfigStore store) {
        return new CachedItemStore(store);
    }
}
