/*
 * A Dagger factory that builds SiteValueViewModel from providers of the item store and the web
 * settings.
 */
package app.settings.ui;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

public final class SiteValueViewModel_Factory implements Factory<SiteValueViewModel> {
    public final Provider<ItemStore> repositoryProvider;

    public final Provider<WebViewSettings> settingsProvider;

    public SiteValueViewModel_Factory(Provider<ItemStore> repositoryProvider, Provider<WebViewSettings> settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public SiteValueViewModel get() {
        // Each call asks both providers again and returns a new view model; whether the
        // dependencies are shared is up to their bindings.
        return newInstance(repositoryProvider.get(), settingsProvider.get());
    }

    public static SiteValueViewModel_Factory create(Provider<ItemStore> repositoryProvider, Provider<WebViewSettings> settingsProvider) {
        return new SiteValueViewModel_Factory(repositoryProvider, settingsProvider);
    }

    /**
     * Builds the view model directly, without a factory instance.
     */
    public static SiteValueViewModel newInstance(ItemStore repository, WebViewSettings settings) {
        return new SiteValueViewModel(repository, settings);
    }
}
