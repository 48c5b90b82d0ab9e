/*
 * Dagger factory that builds a FilterViewModel from two providers. Each get call pulls an
 * ItemStore and a WebViewSettings from the providers and returns a new view model.
 */
package app.settings.ui;

import app.storage.WebViewSettings;
import app.store2.ItemStore;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class FilterViewModelFactory implements Factory {
  public final Provider repositoryProvider;

  public final Provider settingsProvider;

  public FilterViewModelFactory(Provider repositoryProvider,
      Provider settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static FilterViewModelFactory create(Provider repositoryProvider,
      Provider settingsProvider) {
    return new FilterViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static FilterViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new FilterViewModel(repository, settings);
  }

  @Override
  public FilterViewModel get() {
    // The casts expect the providers to yield exactly these two types, and no instance is cached
    // here.
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
