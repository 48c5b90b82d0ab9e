/*
 * Dagger factory for TabsViewModel: get() takes a DataStore, a BookmarkRepository and a
 * WebViewSettings from the three injected providers and hands them to newInstance, which calls the
 * constructor, so each get() builds a new view model; create() wraps three providers in a new
 * factory.
 */
package app.tabs;

import app.bookmark3.BookmarkRepository;
import javax.inject.Provider;
import dagger.internal.Factory;
import app.storage.WebViewSettings;
import app.store.DataStore;

public final class TabsViewModelProvider implements Factory {
    public final Provider dataSourceProvider;
    /**
     * Field names aside, get() casts this provider's value to BookmarkRepository and
     * schedulerProvider's value to WebViewSettings, so any other type fails with
     * ClassCastException.
     */
    public final Provider cacheProvider;
    public final Provider schedulerProvider;

    public TabsViewModelProvider(Provider dataSource,
                                 Provider cache, Provider scheduler) {
        this.dataSourceProvider = dataSource;
        this.cacheProvider = cache;
        this.schedulerProvider = scheduler;
    }

    @Override
    public TabsViewModel get() {
        // Providers are read in constructor order: data source, then repository, then settings.
        return newInstance(
                (DataStore) this.dataSourceProvider.get(),
                (BookmarkRepository) this.cacheProvider.get(),
                (WebViewSettings) this.schedulerProvider.get());
    }

    public static TabsViewModel newInstance(
            DataStore dataSource, BookmarkRepository cache, WebViewSettings scheduler) {
        return new TabsViewModel(dataSource, cache, scheduler);
    }

    public static TabsViewModelProvider create(
            Provider dataSource, Provider cache,
            Provider scheduler) {
        return new TabsViewModelProvider(dataSource, cache, scheduler);
    }
}
