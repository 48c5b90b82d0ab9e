package app.settings.ui;

import app.store2.ItemStore;

import app.factory.Provider;

import app.storage.WebViewSettings;

import app.provider.DatabaseHelperProvider;

/**
 * Despite its name, this supplies DomainRulesViewModel. Both providers are read on every get, so
 * each call builds a new model.
 */
public final class BrowserSettingsFactory implements Provider<DomainRulesViewModel> {
  public final DatabaseHelperProvider settingsProvider;

  public final DatabaseHelperProvider prefsProvider;

  public BrowserSettingsFactory(DatabaseHelperProvider settingsProvider,
      DatabaseHelperProvider prefsProvider) {
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DomainRulesViewModel get() {
    // A provider that yields another type fails here with a ClassCastException.
    return newInstance((ItemStore) settingsProvider.get(), (WebViewSettings) prefsProvider.get());

  }

  public static BrowserSettingsFactory create(DatabaseHelperProvider settingsProvider,
      DatabaseHelperProvider prefsProvider) {
    return new BrowserSettingsFactory(settingsProvider, prefsProvider);
  }

  public static DomainRulesViewModel newInstance(ItemStore settings, WebViewSettings prefs) {
    return new DomainRulesViewModel(settings, prefs);
  }
}
