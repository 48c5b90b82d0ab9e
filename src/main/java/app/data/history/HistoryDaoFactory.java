package app.data.history;

import app.di.Provider;

import app.inject.DatabaseHelperProvider;

import database.DatabaseHelper;

/**
 * Every get() builds a new SqliteHistoryDao around the helper the provider currently supplies.
 */
public final class HistoryDaoFactory implements Provider<SqliteHistoryDao> {
    public final DatabaseHelperProvider dbProvider;

    public HistoryDaoFactory(DatabaseHelperProvider dbProvider) {
        this.dbProvider = dbProvider;
    }

    public static HistoryDaoFactory of(DatabaseHelperProvider dbProvider) {
        return new HistoryDaoFactory(dbProvider);
    }

    public static SqliteHistoryDao newDao(DatabaseHelper dbHelper) {
        return new SqliteHistoryDao(dbHelper);
    }

    @Override
    public SqliteHistoryDao get() {
        return newDao(dbProvider.get());
    }
}
