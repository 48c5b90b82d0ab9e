/*
 * Dagger factory that builds a UrlRuleViewModel from an ItemStore provider and a WebViewSettings
 * provider. The static newInstance lets callers construct the view model directly when both
 * dependencies are at hand.
 */
package app.settings.ui;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class UrlRuleViewModelFactory implements Factory {

  public final Provider repoProvider;

  public final Provider settingsProvider;

  public UrlRuleViewModelFactory(Provider repoProvider,
      Provider settingsProvider) {
    this.repoProvider = repoProvider;
    this.settingsProvider = settingsProvider;
  }

  public static UrlRuleViewModelFactory create(Provider repoProvider,
      Provider settingsProvider) {
    return new UrlRuleViewModelFactory(repoProvider, settingsProvider);
  }

  public static UrlRuleViewModel newInstance(ItemStore repository,
      WebViewSettings settings) {
    return new UrlRuleViewModel(repository, settings);
  }

  /**
   * Each call fetches a value from both providers and returns a new view model; no instance is
   * cached.
   */
  @Override
  public UrlRuleViewModel get() {
    return newInstance((ItemStore) repoProvider.get(),
        (WebViewSettings) settingsProvider.get());
  }
}
