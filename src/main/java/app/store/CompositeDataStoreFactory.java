package app.store;

import app.bookmarks.BookmarkStore;
import app.data.history.HistoryDao;
import app.favorites.FavoriteDao;
import app.settings3.SettingsDao;
import factory.Provider;
import inject.DatabaseHelperProvider;
import session.SessionDao;

public final class CompositeDataStoreFactory implements Provider {
    public final DatabaseHelperProvider listProvider;
    public final DatabaseHelperProvider valueProvider;
    public final DatabaseHelperProvider pageProvider;
    public final DatabaseHelperProvider sessionProvider;
    public final DatabaseHelperProvider dataProvider;

    public CompositeDataStoreFactory(DatabaseHelperProvider listProvider, DatabaseHelperProvider valueProvider, DatabaseHelperProvider pageProvider, DatabaseHelperProvider sessionProvider, DatabaseHelperProvider dataProvider) {
        this.listProvider = listProvider;
        this.valueProvider = valueProvider;
        this.pageProvider = pageProvider;
        this.sessionProvider = sessionProvider;
        this.dataProvider = dataProvider;
    }

    public static CompositeDataStoreFactory of(DatabaseHelperProvider listProvider, DatabaseHelperProvider valueProvider, DatabaseHelperProvider pageProvider, DatabaseHelperProvider sessionProvider, DatabaseHelperProvider dataProvider) {
        return new CompositeDataStoreFactory(listProvider, valueProvider, pageProvider, sessionProvider, dataProvider);
    }

    public static CompositeDataStore createCompositeStore(BookmarkStore listSource, HistoryDao valueSource, FavoriteDao pageSource, SessionDao sessionSource, SettingsDao dataSource) {
        return new CompositeDataStore(listSource, valueSource, pageSource, sessionSource, dataSource);
    }

    @Override
    public CompositeDataStore get() {
        return createCompositeStore((BookmarkStore) this.listProvider.get(), (HistoryDao) this.valueProvider.get(), (FavoriteDao) this.pageProvider.get(), (SessionDao) this.sessionProvider.get(), (SettingsDao) this.dataProvider.get());
    }
}
