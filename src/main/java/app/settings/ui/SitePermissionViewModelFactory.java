/*
 * Dagger factory that builds a SitePermissionViewModel from an item store and web settings taken
 * from two providers; get() asks both providers on each call and returns a new view model each
 * time.
 */
package app.settings.ui;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

public final class SitePermissionViewModelFactory implements Factory {
  public final Provider repositoryProvider;
  public final Provider settingsProvider;

  public SitePermissionViewModelFactory(Provider repositoryProvider, Provider settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static SitePermissionViewModelFactory create(Provider repositoryProvider, Provider settingsProvider) {
    return new SitePermissionViewModelFactory(repositoryProvider, settingsProvider);
  }

  /**
   * Builds the view model from ready instances, without going through the providers.
   */
  public static SitePermissionViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new SitePermissionViewModel(repository, settings);
  }

  @Override
  public SitePermissionViewModel get() {
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
