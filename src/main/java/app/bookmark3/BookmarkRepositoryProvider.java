package app.bookmark3;

import app.inject.Provider;
import app.provider.DatabaseHelperProvider;

/**
 * Each get() builds a new CachedBookmarkRepository with its own empty cache.
 */
public final class BookmarkRepositoryProvider implements Provider<CachedBookmarkRepository> {
  public final DatabaseHelperProvider provider;

  public BookmarkRepositoryProvider(DatabaseHelperProvider provider) {
    this.provider = provider;
  }

  public static BookmarkRepositoryProvider create(DatabaseHelperProvider provider) {
    return new BookmarkRepositoryProvider(provider);
  }

  public static CachedBookmarkRepository createRepository(BookmarkStore store) {
		return new CachedBookmarkRepository(store);
  }

  @Override
  public CachedBookmarkRepository get() {
    // The provider must yield a BookmarkStore, or the cast throws ClassCastException.
    return createRepository((BookmarkStore) provider.get());
  }
}
