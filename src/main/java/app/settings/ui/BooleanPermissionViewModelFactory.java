/*
 * Dagger factory that builds a BooleanPermissionViewModel from an item store and web settings
 * taken from two providers; get() asks both providers on each call and returns a new view model
 * each time.
 */
package app.settings.ui;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import app.store2.ItemStore;

public final class BooleanPermissionViewModelFactory implements Factory {
  public final Provider repositoryProvider;
  public final Provider settingsProvider;

  public BooleanPermissionViewModelFactory(Provider repositoryProvider, Provider settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static BooleanPermissionViewModelFactory create(Provider repositoryProvider, Provider settingsProvider) {
    return new BooleanPermissionViewModelFactory(repositoryProvider, settingsProvider);
  }

  /**
   * Builds the view model from ready instances, without going through the providers.
   */
  public static BooleanPermissionViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new BooleanPermissionViewModel(repository, settings);
  }

  @Override
  public BooleanPermissionViewModel get() {
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
