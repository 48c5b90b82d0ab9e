package app.settings.ui;

import app.store2.ItemStore;

import app.factory.Provider;

import app.storage.WebViewSettings;

import app.provider.DatabaseHelperProvider;

/**
 * Builds DomainPolicyViewModel. Both providers are read on every get, so each call returns a new
 * model.
 */
public final class DomainPolicyViewModelFactory implements Provider<DomainPolicyViewModel> {
  public final DatabaseHelperProvider settingsProvider;

  public final DatabaseHelperProvider prefsProvider;

  public DomainPolicyViewModelFactory(DatabaseHelperProvider settingsProvider,
      DatabaseHelperProvider prefsProvider) {
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DomainPolicyViewModel get() {
    // The casts throw ClassCastException if a provider yields another type.
    return newInstance((ItemStore) settingsProvider.get(), (WebViewSettings) prefsProvider.get());
  }

  public static DomainPolicyViewModelFactory create(DatabaseHelperProvider settingsProvider,
      DatabaseHelperProvider prefsProvider) {
    return new DomainPolicyViewModelFactory(settingsProvider, prefsProvider);
  }

  public static DomainPolicyViewModel newInstance(ItemStore settings, WebViewSettings prefs) {
    return new DomainPolicyViewModel(settings, prefs);
  }
}
