package app.bookmarks;

import database.DatabaseHelper;
import app.inject.InstanceProvider;
import app.provider.Provider;

/**
 * Builds a new SqliteBookmarkStore on every get(), never a shared one.
 */
public final class BookmarkStoreProvider implements Provider {
    public final InstanceProvider dbProvider;

    public BookmarkStoreProvider(InstanceProvider dbProvider) {
        this.dbProvider = dbProvider;
    }

    @Override
    public SqliteBookmarkStore get() {
        // The cast fails unless the injected provider yields a DatabaseHelper.
        return newInstance((DatabaseHelper) this.dbProvider.get());
    }

    public static SqliteBookmarkStore newInstance(DatabaseHelper dbProvider) {
        return new SqliteBookmarkStore(dbProvider);
    }

    public static BookmarkStoreProvider create(InstanceProvider dbProvider) {
        return new BookmarkStoreProvider(dbProvider);
    }
}
