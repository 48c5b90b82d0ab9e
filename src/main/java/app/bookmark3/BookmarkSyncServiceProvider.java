package app.bookmark3;

import database.DatabaseHelper;
import app.inject.Provider;
import app.provider.DatabaseHelperProvider;

/**
 * Each get() builds a new SqliteBookmarkDao from the DatabaseHelper provider.
 */
public final class BookmarkSyncServiceProvider implements Provider<SqliteBookmarkDao> {
  public final DatabaseHelperProvider provider;

  public BookmarkSyncServiceProvider(DatabaseHelperProvider provider) {
    this.provider = provider;
  }

  public static BookmarkSyncServiceProvider create(DatabaseHelperProvider provider) {
    return new BookmarkSyncServiceProvider(provider);
  }

  public static SqliteBookmarkDao createSyncService(DatabaseHelper storage) {
      return new SqliteBookmarkDao(storage);
  }

  @Override
  public SqliteBookmarkDao get() {
    // The provider must yield a DatabaseHelper, or the cast throws ClassCastException.
    return createSyncService((DatabaseHelper) provider.get());
  }
}
