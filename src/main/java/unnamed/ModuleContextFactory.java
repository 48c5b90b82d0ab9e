/*
 * Supplies a WebViewSettings by calling AppModule.provideSettings with a Context taken from the
 * provider each time get is called. The static provideSettings rejects a null result through
 * Preconditions.checkNotNull with the given message. Nothing is cached, so every get repeats both
 * the context lookup and the module call.
 */
package unnamed;

import app.storage.WebViewSettings;
import android.content.Context;
import javax.inject.Provider;

public final class ModuleContextFactory implements Factory<WebViewSettings> {
    public final Provider<Context> contextProvider;
    public final AppModule module;

    public ModuleContextFactory(AppModule module, Provider<Context> provider) {
        this.module = module;
        this.contextProvider = provider;
    }

    public static ModuleContextFactory create(AppModule module, Provider<Context> provider) {
        return new ModuleContextFactory(module, provider);
    }

    public static WebViewSettings provideSettings(AppModule module, Context context) {
        return (WebViewSettings) Preconditions.checkNotNull(module.provideSettings(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WebViewSettings get() {
        return provideSettings(this.module, this.contextProvider.get());
    }
}
