/*
 * Dagger factory that builds a CachedBookmarkRepository around the BookmarkStore its provider
 * supplies; each get() asks the provider again and builds a new repository instance.
 */
package app.bookmark3;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BookmarkRepositoryProvider implements Factory<CachedBookmarkRepository> {
  public final Provider provider;

  public BookmarkRepositoryProvider(Provider provider) {
    this.provider = provider;
  }

  public static BookmarkRepositoryProvider create(Provider provider) {
    return new BookmarkRepositoryProvider(provider);
  }

  public static CachedBookmarkRepository createRepository(BookmarkStore store) {
		return new CachedBookmarkRepository(store);
  }

  @Override
  public CachedBookmarkRepository get() {
    return createRepository((BookmarkStore) provider.get());
  }
}
