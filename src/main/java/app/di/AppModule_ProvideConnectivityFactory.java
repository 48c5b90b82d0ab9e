/*
 * A Dagger Factory that reads a Context from its provider and passes it to
 * AppModule.provideConnectivity to build the CopilotStore.
 */
package app.di;

import android.content.Context;

import app.chat.CopilotStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideConnectivityFactory implements Factory<CopilotStore> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public AppModule_ProvideConnectivityFactory(AppModule module,
                                                Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideConnectivityFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideConnectivityFactory(module, contextProvider);
    }

    public static CopilotStore provideConnectivity(AppModule instance,
                                                   Context context) {
        // A null result from the module becomes a NullPointerException here, with the given
        // message.
        return Preconditions.checkNotNull(instance.provideConnectivity(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CopilotStore get() {
        // Every call builds a new ProviderManager over a new ChatDatabase, because the module
        // method creates both each time.
        return provideConnectivity(module, contextProvider.get());
    }
}
