/*
 * Provider that builds an AppService on every get by taking a Context from contextProvider and
 * calling module.provideProxyConfig; nothing is cached here.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextBoundProviderFactory implements dagger.internal.Factory {
    public final AppModule module;
    public final Provider contextProvider;

    public ContextBoundProviderFactory(AppModule module, Provider context) {
        this.module = module;
        this.contextProvider = context;
    }

    public static ContextBoundProviderFactory create(AppModule module, Provider context) {
        return new ContextBoundProviderFactory(module, context);
    }

    public static AppService provideFromModule(AppModule module, Context context) {
        // A null from provideProxyConfig is rejected with the given message instead of being
        // returned.
        return (AppService) DependencyChecks.checkNotNullFromProvides(
                module.provideProxyConfig(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AppService get() {
        return provideFromModule(this.module, (Context) this.contextProvider.get());
    }
}
