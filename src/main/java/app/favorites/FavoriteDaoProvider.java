/*
 * Dagger factory that builds the SQLite-backed favorites store from an injected provider of
 * DatabaseHelper.
 */
package app.favorites;

import database.DatabaseHelper;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class FavoriteDaoProvider implements Factory {

    public final Provider provider;

    public FavoriteDaoProvider(Provider provider) {
        this.provider = provider;
    }

    public static FavoriteDaoProvider create(Provider provider) {
        return new FavoriteDaoProvider(provider);
    }

    public static SqliteFavoriteDao newFavoriteDao(DatabaseHelper databaseProvider) {
        return new SqliteFavoriteDao(databaseProvider);
    }

    /**
     * Each call resolves the helper again and constructs a new SqliteFavoriteDao, so two calls
     * never return the same instance.
     */
    @Override public SqliteFavoriteDao get() {
        return newFavoriteDao((DatabaseHelper) provider.get());
    }
}
