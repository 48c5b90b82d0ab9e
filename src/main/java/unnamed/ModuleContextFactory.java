/*
 * Supplies a SettingsStore2 by calling AppModule.provideSettings with a Context taken from the
 * provider each time get is called. The static provideSettings rejects a null result through
 * Preconditions.checkNotNull with the given message. Nothing is cached, so every get repeats both
 * the context lookup and the module call.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ModuleContextFactory implements Factory<SettingsStore2> {
    public final Provider<Context> contextProvider;
    public final AppModule module;

    public ModuleContextFactory(AppModule module, Provider<Context> provider) {
        this.module = module;
        this.contextProvider = provider;
    }

    public static ModuleContextFactory create(AppModule module, Provider<Context> provider) {
        return new ModuleContextFactory(module, provider);
    }

    public static SettingsStore2 provideSettings(AppModule module, Context context) {
        return (SettingsStore2) Preconditions.checkNotNull(module.provideSettings(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SettingsStore2 get() {
        return provideSettings(this.module, this.contextProvider.get());
    }
}
