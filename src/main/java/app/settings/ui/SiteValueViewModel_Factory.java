package app.settings.ui;

import c7.a_2;

import d6.d_2;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

/**
 * Each get() builds a new view model from the current values of both fields. Nothing is cached
 * here, so every call returns a fresh instance.
 */
public final class SiteValueViewModel_Factory implements d_2<SiteValueViewModel> {
    public final a_2<ItemStore> repositoryProvider;

    public final a_2<WebViewSettings> settingsProvider;

    public SiteValueViewModel_Factory(a_2<ItemStore> repositoryProvider, a_2<WebViewSettings> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public SiteValueViewModel get() {
        return newInstance(repositoryProvider.get(), settingsProvider.get());
    }

    public static SiteValueViewModel_Factory create(a_2<ItemStore> repositoryProvider, a_2<WebViewSettings> settingsProvider) {
        return new SiteValueViewModel_Factory(repositoryProvider, settingsProvider);
    }

    /**
     * Static so callers can build the view model directly, without a factory instance.
     */
    public static SiteValueViewModel newInstance(ItemStore repository, WebViewSettings settings) {
        return new SiteValueViewModel(repository, settings);
    }
}
