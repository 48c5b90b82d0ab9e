/*
 * Dagger factory for ScriptFilterViewModel. Each get call resolves both providers again and
 * returns a new view model built from the store and settings they yield, so calls do not share an
 * instance.
 */
package app.settings.ui;

import app.storage.WebViewSettings;
import app.store2.ItemStore;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ScriptFilterViewModelFactory implements Factory {
  public final Provider repositoryProvider;

  public final Provider settingsProvider;

  public ScriptFilterViewModelFactory(Provider repositoryProvider,
      Provider settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static ScriptFilterViewModelFactory create(Provider repositoryProvider,
      Provider settingsProvider) {
    return new ScriptFilterViewModelFactory(repositoryProvider, settingsProvider);
  }

  public static ScriptFilterViewModel newInstance(ItemStore repository, WebViewSettings settings) {
    return new ScriptFilterViewModel(repository, settings);
  }

  @Override
  public ScriptFilterViewModel get() {
    // The casts expect the providers to hold these two types.
    return newInstance((ItemStore) repositoryProvider.get(), (WebViewSettings) settingsProvider.get());
  }
}
