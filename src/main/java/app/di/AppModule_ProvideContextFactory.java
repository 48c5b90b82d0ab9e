/*
 * A Dagger Factory that yields the Context. It reads the Application from its provider and returns
 * what AppModule.provideContext gives back, which is the application context.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideContextFactory implements Factory<Context> {
    public final AppModule module;

    public final Provider<Application> applicationProvider;

    public AppModule_ProvideContextFactory(AppModule module,
                                           Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static AppModule_ProvideContextFactory create(AppModule module, Provider<Application> applicationProvider) {
        return new AppModule_ProvideContextFactory(module, applicationProvider);
    }

    public static Context provideContext(AppModule instance, Application application) {
        // Rejects a null result with a NullPointerException instead of handing it on.
        return Preconditions.checkNotNull(instance.provideContext(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Context get() {
        // Nothing is cached here. The Application provider is read on every call.
        return provideContext(module, applicationProvider.get());
    }
}
