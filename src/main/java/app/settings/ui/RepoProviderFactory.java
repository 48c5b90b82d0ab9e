package app.settings.ui;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

import app.inject.DatabaseHelperProvider;

import app.factory.Provider;

/**
 * Builds a ModeSettingsViewModel. Both providers are queried on every get(), so each call yields a
 * new view model.
 */
public final class RepoProviderFactory implements Provider {

  public final DatabaseHelperProvider repoProvider;

  public final DatabaseHelperProvider settingsProvider;

  public RepoProviderFactory(DatabaseHelperProvider repoProvider,
      DatabaseHelperProvider settingsProvider) {
    this.repoProvider = repoProvider;
    this.settingsProvider = settingsProvider;
  }

  public static RepoProviderFactory create(DatabaseHelperProvider repoProvider,
      DatabaseHelperProvider settingsProvider) {
    return new RepoProviderFactory(repoProvider, settingsProvider);
  }

  public static ModeSettingsViewModel newInstance(ItemStore repository,
      WebViewSettings settings) {
    return new ModeSettingsViewModel(repository, settings);
  }

  @Override
  public ModeSettingsViewModel get() {
    // The casts require the providers to return an ItemStore and a WebViewSettings; any other type
    // throws ClassCastException.
    return newInstance((ItemStore) repoProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
