/*
 * Builds a SiteListViewModel2 on each get() from the ItemStore and WebViewSettings supplied by its
 * two stored providers. The constructor and create do the same thing, and newInstance builds
 * directly from instances.
 */
package app.settings.ui;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

public final class SearchViewModelFactory implements Factory {

    public final Provider storeProvider;
    public final Provider prefsProvider;

    public SearchViewModelFactory(Provider databaseHelperProvider,
                                       Provider sharedPrefsProvider) {
        this.storeProvider = databaseHelperProvider;
        this.prefsProvider = sharedPrefsProvider;
    }

    public static SearchViewModelFactory create(Provider databaseHelperProvider,
                                                     Provider sharedPrefsProvider) {
        return new SearchViewModelFactory(
                databaseHelperProvider, sharedPrefsProvider);
    }

    @Override
    public SiteListViewModel2 get() {
        // The providers are read on every call, and newInstance always constructs, so each get()
        // returns a new view model.
        return newInstance((ItemStore) storeProvider.get(), (WebViewSettings) prefsProvider.get());
    }

    public static SiteListViewModel2 newInstance(ItemStore store, WebViewSettings prefs) {
        return new SiteListViewModel2(store, prefs);
    }
}
