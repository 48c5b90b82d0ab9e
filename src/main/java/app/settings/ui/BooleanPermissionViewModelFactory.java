package app.settings.ui;

import app.provider.DatabaseHelperProvider;

import app.factory.Provider;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

/**
 * Provider that builds a new BooleanPermissionViewModel on every get(). It pulls both dependencies
 * from their providers at that moment.
 */
public final class BooleanPermissionViewModelFactory implements Provider {
  public final DatabaseHelperProvider repositoryProvider;
  public final DatabaseHelperProvider settingsProvider;

  public BooleanPermissionViewModelFactory(DatabaseHelperProvider repositoryProvider, DatabaseHelperProvider settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static BooleanPermissionViewModelFactory create(DatabaseHelperProvider repositoryProvider, DatabaseHelperProvider settingsProvider) {
    return new BooleanPermissionViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static BooleanPermissionViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new BooleanPermissionViewModel(repository, settings);
  }

  @Override
  public BooleanPermissionViewModel get() {
    // The providers must yield an ItemStore and a WebViewSettings; anything else fails here with a
    // ClassCastException.
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
