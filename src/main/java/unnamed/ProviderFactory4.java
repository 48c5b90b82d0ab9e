/*
 * Provider of HistoryRepository. Each get call takes the delegate's value, casts it to
 * DatabaseHelper and builds a new repository through createWith; create is a static alternative to
 * the constructor.
 */
package unnamed;

import database.DatabaseHelper;

import javax.inject.Provider;

public final class ProviderFactory4 implements dagger.internal.Factory {
  public final Provider delegate;

  public ProviderFactory4(Provider delegate) {
    this.delegate = delegate;
  }

  @Override
  public HistoryRepository get() {
    return createWith((DatabaseHelper) delegate.get());
  }

  public static ProviderFactory4 create(Provider delegate) {
    return new ProviderFactory4(delegate);
  }

  public static HistoryRepository createWith(DatabaseHelper dbHelper) {
    return new HistoryRepository(dbHelper);
  }
}
