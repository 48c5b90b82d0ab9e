/*
 * Factory that makes one DelegatingRepository from five stores, each obtained from its own
 * InstanceProvider. The providers are stored at construction. Every get asks each provider for an
 * instance at that moment, casts it to its store type and passes all five to newInstance. Each
 * call builds a new repository.
 */
package unnamed;

public final class DelegatingRepositoryFactory implements InstanceFactory {
    /**
     * The five providers are queried only inside get, never in the constructor, so their instances
     * are made when the repository is.
     */
    public final InstanceProvider bookmarkStoreProvider;
    public final InstanceProvider recordStoreProvider;
    public final InstanceProvider tabStoreProvider;
    public final InstanceProvider addonRepositoryProvider;
    public final InstanceProvider settingsStoreProvider;

    public DelegatingRepositoryFactory(InstanceProvider bookmarkStoreProvider, InstanceProvider recordStoreProvider, InstanceProvider tabStoreProvider, InstanceProvider addonRepositoryProvider, InstanceProvider settingsStoreProvider) {
        this.bookmarkStoreProvider = bookmarkStoreProvider;
        this.recordStoreProvider = recordStoreProvider;
        this.tabStoreProvider = tabStoreProvider;
        this.addonRepositoryProvider = addonRepositoryProvider;
        this.settingsStoreProvider = settingsStoreProvider;
    }

    public static DelegatingRepositoryFactory create(
      InstanceProvider bookmarkStoreProvider,
      InstanceProvider recordStoreProvider,
      InstanceProvider tabStoreProvider,
      InstanceProvider addonRepositoryProvider,
      InstanceProvider settingsStoreProvider) {
        return new DelegatingRepositoryFactory(bookmarkStoreProvider, recordStoreProvider, tabStoreProvider, addonRepositoryProvider, settingsStoreProvider);
    }

    /**
     * Builds the repository from ready store instances without any provider; get calls it, and it
     * can be used directly when the stores are already at hand.
     */
    public static DelegatingRepository newInstance(
      BookmarkStore bookmarkStore,
      RecordStore recordStore,
      TabStore tabStore,
      AddonRepository addonRepository,
      SettingsStore settingsStore) {
        return new DelegatingRepository(bookmarkStore, recordStore, tabStore, addonRepository, settingsStore);
    }

    @Override
    public DelegatingRepository get() {
        // The providers are called in argument order, bookmark store first. A provider that
        // returns an object of the wrong type makes its cast throw ClassCastException before any
        // repository exists.
        return newInstance(
          (BookmarkStore) this.bookmarkStoreProvider.get(),
          (RecordStore) this.recordStoreProvider.get(),
          (TabStore) this.tabStoreProvider.get(),
          (AddonRepository) this.addonRepositoryProvider.get(),
          (SettingsStore) this.settingsStoreProvider.get());
    }
}
