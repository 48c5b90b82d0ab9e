/*
 * Dagger factory that builds a CompositeDataStore from five Providers. get() asks each provider
 * for one instance and casts the raw result to its source type, so a provider of the wrong type
 * fails with ClassCastException. of and createCompositeStore are static shortcuts for building the
 * factory and the store directly.
 */
package app.store;

import app.bookmarks.BookmarkStore;
import app.data.history.HistoryDao;
import app.favorites.FavoriteDao;
import app.settings3.SettingsDao;
import dagger.internal.Factory;
import javax.inject.Provider;
import unnamed.AddonRepository;

public final class CompositeDataStoreFactory implements Factory {
    public final Provider listProvider;
    public final Provider valueProvider;
    public final Provider pageProvider;
    public final Provider sessionProvider;
    public final Provider dataProvider;

    public CompositeDataStoreFactory(Provider listProvider, Provider valueProvider, Provider pageProvider, Provider sessionProvider, Provider dataProvider) {
        this.listProvider = listProvider;
        this.valueProvider = valueProvider;
        this.pageProvider = pageProvider;
        this.sessionProvider = sessionProvider;
        this.dataProvider = dataProvider;
    }

    public static CompositeDataStoreFactory of(Provider listProvider, Provider valueProvider, Provider pageProvider, Provider sessionProvider, Provider dataProvider) {
        return new CompositeDataStoreFactory(listProvider, valueProvider, pageProvider, sessionProvider, dataProvider);
    }

    public static CompositeDataStore createCompositeStore(BookmarkStore listSource, HistoryDao valueSource, FavoriteDao pageSource, AddonRepository sessionSource, SettingsDao dataSource) {
        return new CompositeDataStore(listSource, valueSource, pageSource, sessionSource, dataSource);
    }

    @Override
    public CompositeDataStore get() {
        // Providers are called left to right, list first; nothing is cached here, so every get()
        // call returns a separate store.
        return createCompositeStore((BookmarkStore) this.listProvider.get(), (HistoryDao) this.valueProvider.get(), (FavoriteDao) this.pageProvider.get(), (AddonRepository) this.sessionProvider.get(), (SettingsDao) this.dataProvider.get());
    }
}
