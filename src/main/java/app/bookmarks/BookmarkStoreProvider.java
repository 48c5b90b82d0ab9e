/*
 * Dagger factory for SqliteBookmarkStore: get() takes a DatabaseHelper from the injected provider
 * and hands it to newInstance, which calls the constructor, so each get() yields a new store;
 * create() wraps a provider in a new factory.
 */
package app.bookmarks;

import database.DatabaseHelper;
import javax.inject.Provider;
import dagger.internal.Factory;

public final class BookmarkStoreProvider implements Factory {
    public final Provider dbProvider;

    public BookmarkStoreProvider(Provider dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public SqliteBookmarkStore get() {
        // The cast requires dbProvider to yield a DatabaseHelper; any other type fails here with
        // ClassCastException.
        return newInstance((DatabaseHelper) this.dbProvider.get());
    }

    public static SqliteBookmarkStore newInstance(DatabaseHelper dbProvider) {
        return new SqliteBookmarkStore(dbProvider);
    }

    public static BookmarkStoreProvider create(Provider dbProvider) {
        return new BookmarkStoreProvider(dbProvider);
    }
}
