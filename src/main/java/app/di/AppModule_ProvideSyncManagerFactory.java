/*
 * A Dagger Factory for the SyncStore. get() reads a Context and a WebViewSettings from its
 * providers and has AppModule.provideSyncManager build a SyncStoreImpl. The static
 * provideSyncManager lets callers that already hold both values skip the providers.
 */
package app.di;

import android.content.Context;

import app.storage.WebViewSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import sync.SyncStore;

public final class AppModule_ProvideSyncManagerFactory implements Factory<SyncStore> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public final Provider<WebViewSettings> settingsProvider;

    /**
     * Only stores the module and the providers. Nothing is read from them until get() is called.
     */
    public AppModule_ProvideSyncManagerFactory(AppModule module,
                                               Provider<Context> contextProvider,
                                               Provider<WebViewSettings> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static AppModule_ProvideSyncManagerFactory create(AppModule module,
                                                             Provider<Context> contextProvider, Provider<WebViewSettings> settingsProvider) {
        return new AppModule_ProvideSyncManagerFactory(module, contextProvider, settingsProvider);
    }

    public static SyncStore provideSyncManager(AppModule instance,
                                               Context context, WebViewSettings settings) {
        // A null result from the module becomes a NullPointerException with the given message.
        return Preconditions.checkNotNull(instance.provideSyncManager(context, settings), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SyncStore get() {
        // Each call builds a new store, reading the sync mode and policy from whatever settings
        // the provider returns at that moment.
        return provideSyncManager(module, contextProvider.get(), settingsProvider.get());
    }
}
