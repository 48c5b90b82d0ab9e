package app.settings.ui;

import app.storage.WebViewSettings;
import app.store2.ItemStore;

import c7.a_2;

import d6.d_2;

/**
 * Builds a fresh ScriptFilterViewModel on every get().
 */
public final class ScriptFilterViewModelFactory implements d_2 {
  public final a_2 repositoryProvider;

  public final a_2 settingsProvider;

  public ScriptFilterViewModelFactory(a_2 repositoryProvider,
      a_2 settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static ScriptFilterViewModelFactory create(a_2 repositoryProvider,
      a_2 settingsProvider) {
    return new ScriptFilterViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static ScriptFilterViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new ScriptFilterViewModel(repository, settings);
  }

  @Override
  public ScriptFilterViewModel get() {
    // The providers are read per call, not when the factory is made. The casts expect ItemStore
    // and WebViewSettings.
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
