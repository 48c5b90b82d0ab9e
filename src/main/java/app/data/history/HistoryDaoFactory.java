/*
 * Dagger factory for SqliteHistoryDao. On each call, get looks up the DatabaseHelper through the
 * provider and hands it to newDao, so every call builds a new DAO.
 */
package app.data.history;

import dagger.internal.Factory;

import javax.inject.Provider;

import database.DatabaseHelper;

public final class HistoryDaoFactory implements Factory<SqliteHistoryDao> {
    public final Provider dbProvider;

    public HistoryDaoFactory(Provider dbProvider) {
        this.dbProvider = dbProvider;
    }

    public static HistoryDaoFactory of(Provider dbProvider) {
        return new HistoryDaoFactory(dbProvider);
    }

    public static SqliteHistoryDao newDao(DatabaseHelper dbHelper) {
        return new SqliteHistoryDao(dbHelper);
    }

    @Override
    public SqliteHistoryDao get() {
        // The raw Provider returns Object, hence the cast; a provider yielding any other type
        // fails here with ClassCastException.
        return newDao((DatabaseHelper) dbProvider.get());
    }
}
