/*
 * Supplies bookmark stores by pulling a DatabaseHelper from the wrapped provider and wrapping it
 * in a SqliteBookmarkStore.
 */
package unnamed;

import database.DatabaseHelper;

import javax.inject.Provider;

public final class DataSourceFactory implements dagger.internal.Factory {
    public final Provider contextProvider;

    public DataSourceFactory(Provider provider3) {
        this.contextProvider = provider3;
    }

    public static DataSourceFactory create(Provider provider3) {
        return new DataSourceFactory(provider3);
    }

    public static SqliteBookmarkStore newInstance(DatabaseHelper databaseHelper) {
        return new SqliteBookmarkStore(databaseHelper);
    }

    @Override
    public SqliteBookmarkStore get() {
        return newInstance((DatabaseHelper) this.contextProvider.get());
    }
}
