/*
 * Adapts a provider of the class-to-provider map into a factory whose get builds a new
 * ViewModelFactory around that map on each call. AppComponent2 wraps it in DoubleCheck so that
 * only one is kept.
 */
package app.di;

import java.util.Map;

public final class ViewModelFactoryProvider implements dagger.internal.Factory {
    public final javax.inject.Provider provider;

    public ViewModelFactoryProvider(javax.inject.Provider provider) {
        this.provider = provider;
    }

    public static ViewModelFactoryProvider of(javax.inject.Provider provider) {
        return new ViewModelFactoryProvider(provider);
    }

    public static ViewModelFactory ofMap(Map map) {
        return new ViewModelFactory(map);
    }

    @Override // dagger.internal.Factory
    public ViewModelFactory get() {
        return ofMap((Map) this.provider.get());
    }
}
