package app.di;

import java.util.Map;

public final class ViewModelFactoryProvider implements d6.d_2 {
    public final c7.a_2 provider;

    public ViewModelFactoryProvider(c7.a_2 provider) {
        this.provider = provider;
    }

    public static ViewModelFactoryProvider of(c7.a_2 provider) {
        return new ViewModelFactoryProvider(provider);
    }

    public static ViewModelFactory ofMap(Map map) {
        return new ViewModelFactory(map);
    }

    /**
     * Each call builds a new ViewModelFactory around the map the wrapped provider returns at that
     * moment.
     */
    @Override // d6.d_2
    public ViewModelFactory get() {
        return ofMap((Map) this.provider.get());
    }
}
