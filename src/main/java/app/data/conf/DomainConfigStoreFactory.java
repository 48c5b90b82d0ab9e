/*
 * Dagger factory that builds a DomainConfigStore from the DatabaseHelper supplied by its provider;
 * each get() call fetches the helper again and returns a new store, and newStore builds one
 * without a provider.
 */
package app.data.conf;

import database.DatabaseHelper;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class DomainConfigStoreFactory implements Factory {
    public final Provider dbProvider;

    public DomainConfigStoreFactory(Provider dbProvider) {
        this.dbProvider = dbProvider;
    }

    public static DomainConfigStoreFactory of(Provider dbProvider) {
        return new DomainConfigStoreFactory(dbProvider);
    }

    public static DomainConfigStore newStore(DatabaseHelper dbHelper) {
        return new DomainConfigStore(dbHelper);
    }

    @Override // dagger.internal.Factory
    public DomainConfigStore get() {
        return newStore((DatabaseHelper) this.dbProvider.get());
    }
}
