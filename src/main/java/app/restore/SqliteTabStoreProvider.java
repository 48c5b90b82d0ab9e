/*
 * Dagger factory that builds a new SqliteTabStore on each get from the DatabaseHelper supplied by
 * dbProvider; newInstance builds one from a helper directly.
 */
package app.restore;

import javax.inject.Provider;
import dagger.internal.Factory;
import database.DatabaseHelper;

public final class SqliteTabStoreProvider implements Factory {
    public final Provider dbProvider;

    public SqliteTabStoreProvider(Provider dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public SqliteTabStore get() {
        return newInstance((DatabaseHelper) dbProvider.get());
    }

    public static SqliteTabStoreProvider create(Provider dbProvider) {
        return new SqliteTabStoreProvider(dbProvider);
    }

    public static SqliteTabStore newInstance(DatabaseHelper database) {
        return new SqliteTabStore(database);
    }
}
