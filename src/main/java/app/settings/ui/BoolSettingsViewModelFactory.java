/*
 * Builds a BoolSettingsViewModel on each get() from the ItemStore and WebViewSettings that its two
 * stored providers supply, casting each value to its type. create and the constructor do the same
 * thing, and newInstance builds from ready instances without any providers.
 */
package app.settings.ui;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

public final class BoolSettingsViewModelFactory implements Factory {

    public final Provider storeProvider;
    public final Provider prefsProvider;

    public BoolSettingsViewModelFactory(Provider databaseHelperProvider,
                                       Provider sharedPrefsProvider) {
        this.storeProvider = databaseHelperProvider;
        this.prefsProvider = sharedPrefsProvider;
    }

    public static BoolSettingsViewModelFactory create(Provider databaseHelperProvider,
                                                     Provider sharedPrefsProvider) {
        return new BoolSettingsViewModelFactory(
                databaseHelperProvider, sharedPrefsProvider);
    }

    @Override
    public BoolSettingsViewModel get() {
        // If a provider supplies a value of another type, the cast throws ClassCastException.
        return newInstance((ItemStore) storeProvider.get(), (WebViewSettings) prefsProvider.get());
    }

    public static BoolSettingsViewModel newInstance(ItemStore store, WebViewSettings prefs) {
        return new BoolSettingsViewModel(store, prefs);
    }
}
