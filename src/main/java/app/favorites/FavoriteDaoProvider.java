package app.favorites;

import database.DatabaseHelper;
import inject.Provider;
import providers.DatabaseHelperProvider;

public final class FavoriteDaoProvider implements Provider {

    public final DatabaseHelperProvider provider;

    public FavoriteDaoProvider(DatabaseHelperProvider provider) {
        this.provider = provider;
    }

    public static FavoriteDaoProvider create(DatabaseHelperProvider provider) {
        return new FavoriteDaoProvider(provider);
    }

    public static SqliteFavoriteDao newFavoriteDao(DatabaseHelper databaseProvider) {
        return new SqliteFavoriteDao(databaseProvider);
    }

    /**
     * Each call builds a new DAO over the current DatabaseHelper. Nothing is cached.
     */
    @Override public SqliteFavoriteDao get() {
        return newFavoriteDao((DatabaseHelper) provider.get());
    }
}
