/*
 * A Dagger Factory that reads a Context from its provider and passes it to
 * AppModule.provideFontStore. The result is a FontDirectory over the font subfolder of the files
 * directory.
 */
package app.di;

import android.content.Context;

import app.font.FontDirectory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideFontStoreFactory implements Factory<FontDirectory> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public AppModule_ProvideFontStoreFactory(AppModule module,
                                             Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AppModule_ProvideFontStoreFactory create(AppModule module, Provider<Context> contextProvider) {
        return new AppModule_ProvideFontStoreFactory(module, contextProvider);
    }

    public static FontDirectory provideFontStore(AppModule instance,
                                                 Context context) {
        // A null result from the module raises a NullPointerException with the given message.
        return Preconditions.checkNotNull(instance.provideFontStore(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public FontDirectory get() {
        // Each call makes a new FontDirectory for the same folder.
        return provideFontStore(module, contextProvider.get());
    }
}
