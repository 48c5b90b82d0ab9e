package app.restore;

import c7.a_2;
import d6.d_2;
import db.DatabaseHelper;

public final class SqliteTabStoreProvider implements d_2 {
    public final a_2 dbProvider;

    public SqliteTabStoreProvider(a_2 dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public SqliteTabStore get() {
        // Each get() builds a new SqliteTabStore over the helper that dbProvider returns at that
        // call.
        return newInstance((DatabaseHelper) dbProvider.get());
    }

    public static SqliteTabStoreProvider create(a_2 dbProvider) {
        return new SqliteTabStoreProvider(dbProvider);
    }

    public static SqliteTabStore newInstance(DatabaseHelper database) {
        return new SqliteTabStore(database);
    }
}
