/*
 * Builds HomeShortcutViewModel instances from three providers of its dependencies. Each get call
 * asks every provider for a value and passes the three values to newInstance, so a new view model
 * is made per call. The static create gives the same result as calling the constructor.
 */
package unnamed;

import app.storage.WebViewSettings;
import javax.inject.Provider;

public final class ProviderFactory implements dagger.internal.Factory<HomeShortcutViewModel> {
  public final Provider<ItemRepository> firstProvider;
  public final Provider<DataRepository> secondProvider;
  public final Provider<WebViewSettings> thirdProvider;

  public ProviderFactory(Provider<ItemRepository> firstProvider, Provider<DataRepository> secondProvider, Provider<WebViewSettings> thirdProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  @Override
  public HomeShortcutViewModel get() {
    // Providers are read in constructor order: items, data, then settings.
    return newInstance(this.firstProvider.get(), this.secondProvider.get(), this.thirdProvider.get());
  }

  public static ProviderFactory create(Provider<ItemRepository> firstProvider, Provider<DataRepository> secondProvider, Provider<WebViewSettings> thirdProvider) {
    return new ProviderFactory(firstProvider, secondProvider, thirdProvider);
  }

  public static HomeShortcutViewModel newInstance(ItemRepository itemRepository, DataRepository dataRepository, WebViewSettings settingsStore2) {
    return new HomeShortcutViewModel(itemRepository, dataRepository, settingsStore2);
  }
}
