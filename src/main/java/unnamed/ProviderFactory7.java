/*
 * Builds a new TabGroupViewModel on every get call, pulling its two dependencies from the stored
 * providers; create does the same as the constructor.
 */
package unnamed;

import app.storage.WebViewSettings;
import javax.inject.Provider;

public final class ProviderFactory7 implements dagger.internal.Factory {
    public final Provider firstProvider;
    public final Provider secondProvider;

    @Override
    public TabGroupViewModel get() {
        // The casts need the first provider to yield a DataRepository and the second a
        // WebViewSettings; any other type throws ClassCastException.
        return newInstance((DataRepository) firstProvider.get(), (WebViewSettings) secondProvider.get());
    }

    public static ProviderFactory7 create(Provider provider3, Provider provider3Repo) {
        return new ProviderFactory7(provider3, provider3Repo);
    }

    public static TabGroupViewModel newInstance(DataRepository repository, WebViewSettings settingsRepository) {
        return new TabGroupViewModel(repository, settingsRepository);
    }

    public ProviderFactory7(Provider providerRepo, Provider providerSettings) {
        this.firstProvider = providerRepo;
        this.secondProvider = providerSettings;
    }
}
