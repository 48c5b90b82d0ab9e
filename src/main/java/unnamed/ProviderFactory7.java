/*
 * Builds a new TabGroupViewModel on every get call, pulling its two dependencies from the stored
 * providers; create does the same as the constructor.
 */
package unnamed;

public final class ProviderFactory7 implements Provider2 {
    public final Provider3 firstProvider;
    public final Provider3 secondProvider;

    @Override
    public TabGroupViewModel get() {
        // The casts need the first provider to yield a DataRepository and the second a
        // SettingsStore2; any other type throws ClassCastException.
        return newInstance((DataRepository) firstProvider.get(), (SettingsStore2) secondProvider.get());
    }

    public static ProviderFactory7 create(Provider3 provider3, Provider3 provider3Repo) {
        return new ProviderFactory7(provider3, provider3Repo);
    }

    public static TabGroupViewModel newInstance(DataRepository repository, SettingsStore2 settingsRepository) {
        return new TabGroupViewModel(repository, settingsRepository);
    }

    public ProviderFactory7(Provider3 providerRepo, Provider3 providerSettings) {
        this.firstProvider = providerRepo;
        this.secondProvider = providerSettings;
    }
}
