/*
 * Builds UserAgentViewModel instances for Dagger from three providers, which yield a DataStore, an
 * ItemStore and WebViewSettings. get() takes one value from each provider on every call and passes
 * them in that order to newInstance, which calls the constructor directly. create is the static
 * way to get a new factory.
 */
package app.settings.ui;

import app.store.DataStore;

import app.store2.ItemStore;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import javax.inject.Provider;

public final class UserAgentViewModelFactory implements Factory<UserAgentViewModel> {
    public final Provider repoProvider;

    public final Provider settingsProvider;

    public final Provider prefsProvider;

    public UserAgentViewModelFactory(Provider repoProvider,
                                     Provider settingsProvider, Provider prefsProvider) {
        this.repoProvider = repoProvider;
        this.settingsProvider = settingsProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public UserAgentViewModel get() {
        // The casts follow constructor parameter order, and a provider yielding another type fails
        // here with ClassCastException.
        return newInstance((DataStore) repoProvider.get(), (ItemStore) settingsProvider.get(),
                (WebViewSettings) prefsProvider.get());
    }

    public static UserAgentViewModelFactory create(Provider repoProvider,
                                                   Provider settingsProvider, Provider prefsProvider) {
        return new UserAgentViewModelFactory(repoProvider, settingsProvider, prefsProvider);
    }

    public static UserAgentViewModel newInstance(DataStore repository, ItemStore settings,
                                                 WebViewSettings prefs) {
        return new UserAgentViewModel(repository, settings, prefs);
    }
}
