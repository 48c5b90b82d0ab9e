/*
 * A Dagger Factory that reads a Context from its provider and passes it to
 * AppModule.provideProxyConfig. That method wraps proxy/config.txt in ProxySettings and returns a
 * ProxyManager.
 */
package app.di;

import android.content.Context;

import app.proxy.ProxyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideProxyConfigFactory implements Factory<ProxyManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public AppModule_ProvideProxyConfigFactory(AppModule module,
                                               Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideProxyConfigFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideProxyConfigFactory(module, contextProvider);
    }

    public static ProxyManager provideProxyConfig(AppModule instance,
                                                  Context context) {
        // A null from the module turns into a NullPointerException carrying the message.
        return Preconditions.checkNotNull(instance.provideProxyConfig(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProxyManager get() {
        // Every call creates a new ProxyManager and a new ProxySettings over the same file.
        return provideProxyConfig(module, contextProvider.get());
    }
}
