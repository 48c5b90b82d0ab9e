/*
 * Builds DomainRulesViewModel instances for Dagger. get() takes one value from each provider on
 * every call, casts them to ItemStore and WebViewSettings, and hands them to newInstance, which
 * calls the constructor directly.
 */
package app.settings.ui;

import app.store2.ItemStore;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import javax.inject.Provider;

public final class BrowserSettingsFactory implements Factory<DomainRulesViewModel> {
  public final Provider settingsProvider;

  public final Provider prefsProvider;

  public BrowserSettingsFactory(Provider settingsProvider,
      Provider prefsProvider) {
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DomainRulesViewModel get() {
    // The providers are raw, so a provider that yields any other type fails here with
    // ClassCastException.
    return newInstance((ItemStore) settingsProvider.get(), (WebViewSettings) prefsProvider.get());

  }

  public static BrowserSettingsFactory create(Provider settingsProvider,
      Provider prefsProvider) {
    return new BrowserSettingsFactory(settingsProvider, prefsProvider);
  }

  public static DomainRulesViewModel newInstance(ItemStore settings, WebViewSettings prefs) {
    return new DomainRulesViewModel(settings, prefs);
  }
}
