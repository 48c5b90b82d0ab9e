/*
 * A Dagger Factory that reads a Context from its provider and passes it to
 * AppModule.provideSettings, which builds WebViewSettings from the settings preferences store and
 * a memory cache.
 */
package app.di;

import android.content.Context;

import app.storage.WebViewSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSettingsFactory implements Factory<WebViewSettings> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public AppModule_ProvideSettingsFactory(AppModule module,
                                            Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideSettingsFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideSettingsFactory(module, contextProvider);
    }

    public static WebViewSettings provideSettings(AppModule instance,
                                                  Context context) {
        // Rejects a null result from the module with a NullPointerException.
        return Preconditions.checkNotNull(instance.provideSettings(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WebViewSettings get() {
        // Each call builds a new WebViewSettingsImpl with its own MemoryCacheStore, so two calls
        // do not share that cache.
        return provideSettings(module, contextProvider.get());
    }
}
