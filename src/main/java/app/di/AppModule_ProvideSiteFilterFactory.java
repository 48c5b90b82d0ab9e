/*
 * A Dagger Factory for the PassService. get() reads a Context and a WebViewSettings from its
 * providers and has AppModule.provideSiteFilter assemble a PassManager from them. The static
 * provideSiteFilter lets callers that already hold both values skip the providers.
 */
package app.di;

import android.content.Context;

import app.pass.PassService;
import app.storage.WebViewSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSiteFilterFactory implements Factory<PassService> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public final Provider<WebViewSettings> settingsProvider;

    /**
     * Only stores the module and the providers. Neither provider is read until get() is called.
     */
    public AppModule_ProvideSiteFilterFactory(AppModule module,
                                              Provider<Context> contextProvider,
                                              Provider<WebViewSettings> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static AppModule_ProvideSiteFilterFactory create(AppModule module,
                                                            Provider<Context> contextProvider, Provider<WebViewSettings> settingsProvider) {
        return new AppModule_ProvideSiteFilterFactory(module, contextProvider, settingsProvider);
    }

    public static PassService provideSiteFilter(AppModule instance,
                                                Context context, WebViewSettings settings) {
        // If the module returns null, checkNotNull throws a NullPointerException with the given
        // message.
        return Preconditions.checkNotNull(instance.provideSiteFilter(context, settings), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PassService get() {
        // Each call builds a new PassManager along with a new KeyStoreHelper, PassDatabase and
        // FileSetCache.
        return provideSiteFilter(module, contextProvider.get(), settingsProvider.get());
    }
}
