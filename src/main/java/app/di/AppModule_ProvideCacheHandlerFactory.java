/*
 * A Dagger Factory for the UserScriptManager. get() takes a Context and a WebViewSettings from its
 * providers and passes them to AppModule.provideCacheHandler, whose result must not be null.
 */
package app.di;

import android.content.Context;

import app.storage.WebViewSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import userscripts.UserScriptManager;

public final class AppModule_ProvideCacheHandlerFactory implements Factory<UserScriptManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public final Provider<WebViewSettings> settingsProvider;

    public AppModule_ProvideCacheHandlerFactory(AppModule module,
                                                Provider<Context> contextProvider,
                                                Provider<WebViewSettings> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
    }

    public static AppModule_ProvideCacheHandlerFactory create(AppModule module,
                                                              Provider<Context> contextProvider, Provider<WebViewSettings> settingsProvider) {
        return new AppModule_ProvideCacheHandlerFactory(module, contextProvider, settingsProvider);
    }

    public static UserScriptManager provideCacheHandler(AppModule instance,
                                                        Context context, WebViewSettings settings) {
        // checkNotNull turns a null result into a NullPointerException that carries the message.
        return Preconditions.checkNotNull(instance.provideCacheHandler(context, settings), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public UserScriptManager get() {
        // Each call builds a new manager. It also queues another version migration, script reload
        // and job scheduling on a background thread.
        return provideCacheHandler(module, contextProvider.get(), settingsProvider.get());
    }
}
