package app.data.conf;

import database.DatabaseHelper;
import app.di.DatabaseHelperProvider;
import app.inject.Provider;

/**
 * Returns a new DomainConfigStore on every get() call, built on the helper from the injected
 * provider. Nothing is cached here.
 */
public final class DomainConfigStoreFactory implements Provider {
    public final DatabaseHelperProvider dbProvider;

    public DomainConfigStoreFactory(DatabaseHelperProvider dbProvider) {
        this.dbProvider = dbProvider;
    }

    public static DomainConfigStoreFactory of(DatabaseHelperProvider dbProvider) {
        return new DomainConfigStoreFactory(dbProvider);
    }

    public static DomainConfigStore newStore(DatabaseHelper dbHelper) {
        return new DomainConfigStore(dbHelper);
    }

    @Override // app.inject.Provider
    public DomainConfigStore get() {
        // The cast relies on the injected provider returning a DatabaseHelper.
        return newStore((DatabaseHelper) this.dbProvider.get());
    }
}
