/*
 * Dagger factory that builds a SqliteBookmarkDao over the DatabaseHelper its provider supplies;
 * get() casts the provider's value and creates a new DAO on each call.
 */
package app.bookmark3;

import database.DatabaseHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class BookmarkSyncServiceProvider implements Factory<SqliteBookmarkDao> {
  public final Provider provider;

  public BookmarkSyncServiceProvider(Provider provider) {
    this.provider = provider;
  }

  public static BookmarkSyncServiceProvider create(Provider provider) {
    return new BookmarkSyncServiceProvider(provider);
  }

  public static SqliteBookmarkDao createSyncService(DatabaseHelper storage) {
      return new SqliteBookmarkDao(storage);
  }

  @Override
  public SqliteBookmarkDao get() {
    return createSyncService((DatabaseHelper) provider.get());
  }
}
