package app.tabs;

import app.bookmark3.BookmarkRepository;
import app.inject.InstanceProvider;
import app.provider.Provider;
import app.storage.WebViewSettings;
import app.store.DataStore;

/**
 * Builds a new TabsViewModel on every get() from three injected providers.
 */
public final class TabsViewModelProvider implements Provider {
    public final InstanceProvider dataSourceProvider;
    public final InstanceProvider cacheProvider;
    public final InstanceProvider schedulerProvider;

    public TabsViewModelProvider(InstanceProvider dataSource,
                                 InstanceProvider cache, InstanceProvider scheduler) {
        this.dataSourceProvider = dataSource;
        this.cacheProvider = cache;
        this.schedulerProvider = scheduler;
    }

    @Override
    public TabsViewModel get() {
        // The casts fail unless the providers yield a DataStore, a BookmarkRepository and a
        // WebViewSettings, in that order.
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
            InstanceProvider dataSource, InstanceProvider cache,
            InstanceProvider scheduler) {
        return new TabsViewModelProvider(dataSource, cache, scheduler);
    }
}
