/*
 * Supplies bookmark stores by pulling a DatabaseHelper from the wrapped provider and wrapping it
 * in a SqliteBookmarkStore.
 */
package unnamed;

public final class DataSourceFactory implements Provider2 {
    public final Provider3 contextProvider;

    public DataSourceFactory(Provider3 provider3) {
        this.contextProvider = provider3;
    }

    public static DataSourceFactory create(Provider3 provider3) {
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
