/*
 * Builds DomainPolicyViewModel instances for Dagger. get() takes one value from each provider on
 * every call, casts them to ItemStore and WebViewSettings, and passes them to newInstance, which
 * calls the constructor directly.
 */
package app.settings.ui;

import app.store2.ItemStore;

import dagger.internal.Factory;

import app.storage.WebViewSettings;

import javax.inject.Provider;

public final class DomainPolicyViewModelFactory implements Factory<DomainPolicyViewModel> {
  public final Provider settingsProvider;

  public final Provider prefsProvider;

  public DomainPolicyViewModelFactory(Provider settingsProvider,
      Provider prefsProvider) {
    this.settingsProvider = settingsProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DomainPolicyViewModel get() {
    // The providers are raw, so a provider returning another type fails here with
    // ClassCastException.
    return newInstance((ItemStore) settingsProvider.get(), (WebViewSettings) prefsProvider.get());
  }

  public static DomainPolicyViewModelFactory create(Provider settingsProvider,
      Provider prefsProvider) {
    return new DomainPolicyViewModelFactory(settingsProvider, prefsProvider);
  }

  public static DomainPolicyViewModel newInstance(ItemStore settings, WebViewSettings prefs) {
    return new DomainPolicyViewModel(settings, prefs);
  }
}
