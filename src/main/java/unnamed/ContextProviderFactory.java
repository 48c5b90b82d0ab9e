/*
 * Dependency-injection factory for ThemeSettings. get takes a Context from contextProvider and
 * passes it with module to provideValue, which calls module.provideTheme.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ContextProviderFactory implements dagger.internal.Factory {
    public final AppModule module;
    public final Provider contextProvider;

    public ContextProviderFactory(AppModule module, Provider contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ThemeSettings get() {
        return provideValue(module, (Context) contextProvider.get());
    }

    public static ContextProviderFactory create(AppModule module, Provider contextProvider) {
        return new ContextProviderFactory(module, contextProvider);
    }

    public static ThemeSettings provideValue(AppModule module, Context context) {
        // A null from provideTheme fails here through DependencyChecks and never reaches injected
        // code.
        return (ThemeSettings) DependencyChecks.checkNotNull(module.provideTheme(context), "Cannot return null from a non-@Nullable @Provides method");
    }
}
