package app.settings.ui;

import c7.a_2;

import d6.d_2;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

/**
 * Each get() builds a new view model from the current values of both fields. Nothing is cached
 * here.
 */
public final class SiteListViewModel_Factory implements d_2<SiteListViewModel> {
    public final a_2<ItemStore> repositoryProvider;

    public final a_2<WebViewSettings> settingsProvider;

    public SiteListViewModel_Factory(a_2<ItemStore> repositoryProvider, a_2<WebViewSettings> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public SiteListViewModel get() {
        return newInstance(repositoryProvider.get(), settingsProvider.get());
    }

    public static SiteListViewModel_Factory create(a_2<ItemStore> repositoryProvider, a_2<WebViewSettings> settingsProvider) {
        return new SiteListViewModel_Factory(repositoryProvider, settingsProvider);
    }

    /**
     * Static so callers can build the view model directly, without a factory instance.
     */
    public static SiteListViewModel newInstance(ItemStore repository, WebViewSettings settings) {
        return new SiteListViewModel(repository, settings);
    }
}
