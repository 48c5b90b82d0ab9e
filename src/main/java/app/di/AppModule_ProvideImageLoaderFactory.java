/*
 * A Dagger Factory for the Markwon renderer. It reads a Context from its provider and has
 * AppModule.provideImageLoader build the renderer with its table, link and theme plugins.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideImageLoaderFactory implements Factory<io.noties.markwon.Markwon> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public AppModule_ProvideImageLoaderFactory(AppModule module,
                                               Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideImageLoaderFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideImageLoaderFactory(module, contextProvider);
    }

    public static io.noties.markwon.Markwon provideImageLoader(AppModule instance,
                                            Context context) {
        // Throws a NullPointerException with the message if the module returns null.
        return Preconditions.checkNotNull(instance.provideImageLoader(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public io.noties.markwon.Markwon get() {
        // Each call builds a new Markwon instance, including a new table theme and new plugins.
        return provideImageLoader(module, contextProvider.get());
    }
}
