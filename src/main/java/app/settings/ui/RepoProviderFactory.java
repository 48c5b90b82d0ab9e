/*
 * Dagger factory that builds a ModeSettingsViewModel from an ItemStore provider and a
 * WebViewSettings provider.
 */
package app.settings.ui;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class RepoProviderFactory implements Factory {

  public final Provider repoProvider;

  public final Provider settingsProvider;

  public RepoProviderFactory(Provider repoProvider,
      Provider settingsProvider) {
    this.repoProvider = repoProvider;
    this.settingsProvider = settingsProvider;
  }

  public static RepoProviderFactory create(Provider repoProvider,
      Provider settingsProvider) {
    return new RepoProviderFactory(repoProvider, settingsProvider);
  }

  /**
   * Static entry point for building the view model directly when both dependencies are already at
   * hand.
   */
  public static ModeSettingsViewModel newInstance(ItemStore repository,
      WebViewSettings settings) {
    return new ModeSettingsViewModel(repository, settings);
  }

  /**
   * Each call asks both providers for a value and returns a new view model; nothing is cached
   * here.
   */
  @Override
  public ModeSettingsViewModel get() {
    return newInstance((ItemStore) repoProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
