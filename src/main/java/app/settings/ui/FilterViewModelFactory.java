package app.settings.ui;

import app.storage.WebViewSettings;
import app.store2.ItemStore;

import c7.a_2;

import d6.d_2;

/**
 * Builds a fresh FilterViewModel on every get().
 */
public final class FilterViewModelFactory implements d_2 {
  public final a_2 repositoryProvider;

  public final a_2 settingsProvider;

  public FilterViewModelFactory(a_2 repositoryProvider,
      a_2 settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static FilterViewModelFactory create(a_2 repositoryProvider,
      a_2 settingsProvider) {
    return new FilterViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static FilterViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new FilterViewModel(repository, settings);
  }

  @Override
  public FilterViewModel get() {
    // Both providers are queried on each call, not at construction. The casts assume they yield
    // ItemStore and WebViewSettings.
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
