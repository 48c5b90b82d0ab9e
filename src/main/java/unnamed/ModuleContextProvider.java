/*
 * Provides a Context built from an AppModule. Each get pulls the Application from
 * applicationProvider and passes it to the module's provideAppContext. The static create and
 * provideContext let callers build or use it without holding an instance.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import javax.inject.Provider;

public final class ModuleContextProvider implements dagger.internal.Factory {
    public final Provider applicationProvider;
    public final AppModule module;

    public ModuleContextProvider(AppModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ModuleContextProvider create(AppModule module, Provider applicationProvider) {
        return new ModuleContextProvider(module, applicationProvider);
    }

    public static Context provideContext(AppModule module, Application application) {
        // A null from the module fails here with this message instead of reaching callers.
        return (Context) DependencyChecks.checkNotNull(
                module.provideAppContext(application),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Context get() {
        return provideContext(this.module, (Application) this.applicationProvider.get());
    }
}
