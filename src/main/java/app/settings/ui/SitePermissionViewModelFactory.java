package app.settings.ui;

import app.provider.DatabaseHelperProvider;

import app.factory.Provider;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

/**
 * Provider that builds a new SitePermissionViewModel on every get(). It pulls both dependencies
 * from their providers at that moment.
 */
public final class SitePermissionViewModelFactory implements Provider {
  public final DatabaseHelperProvider repositoryProvider;
  public final DatabaseHelperProvider settingsProvider;

  public SitePermissionViewModelFactory(DatabaseHelperProvider repositoryProvider, DatabaseHelperProvider settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static SitePermissionViewModelFactory create(DatabaseHelperProvider repositoryProvider, DatabaseHelperProvider settingsProvider) {
    return new SitePermissionViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static SitePermissionViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new SitePermissionViewModel(repository, settings);
  }

  @Override
  public SitePermissionViewModel get() {
    // The providers must yield an ItemStore and a WebViewSettings; anything else fails here with a
    // ClassCastException.
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
