/*
 * A Dagger Factory for the SuggestionManager. It holds no providers, because
 * AppModule.provideDownloader takes no arguments and reads AppAccessor itself.
 */
package app.di;

import app.search.SuggestionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDownloaderFactory implements Factory<SuggestionManager> {
    public final AppModule module;

    public AppModule_ProvideDownloaderFactory(AppModule module) {
        this.module = module;
    }

    public static AppModule_ProvideDownloaderFactory create(AppModule module) {
        return new AppModule_ProvideDownloaderFactory(module);
    }

    public static SuggestionManager provideDownloader(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideDownloader(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SuggestionManager get() {
        // Builds a new SuggestionManager on every call.
        return provideDownloader(module);
    }
}
