/*
 * Builds HomeShortcutViewModel instances from three providers of its dependencies. Each get call
 * asks every provider for a value and passes the three values to newInstance, so a new view model
 * is made per call. The static create gives the same result as calling the constructor.
 */
package unnamed;

public final class ProviderFactory implements Provider2<HomeShortcutViewModel> {
  public final Provider3<ItemRepository> firstProvider;
  public final Provider3<DataRepository> secondProvider;
  public final Provider3<SettingsStore2> thirdProvider;

  public ProviderFactory(Provider3<ItemRepository> firstProvider, Provider3<DataRepository> secondProvider, Provider3<SettingsStore2> thirdProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
    this.thirdProvider = thirdProvider;
  }

  @Override
  public HomeShortcutViewModel get() {
    // Providers are read in constructor order: items, data, then settings.
    return newInstance(this.firstProvider.get(), this.secondProvider.get(), this.thirdProvider.get());
  }

  public static ProviderFactory create(Provider3<ItemRepository> firstProvider, Provider3<DataRepository> secondProvider, Provider3<SettingsStore2> thirdProvider) {
    return new ProviderFactory(firstProvider, secondProvider, thirdProvider);
  }

  public static HomeShortcutViewModel newInstance(ItemRepository itemRepository, DataRepository dataRepository, SettingsStore2 settingsStore2) {
    return new HomeShortcutViewModel(itemRepository, dataRepository, settingsStore2);
  }
}
