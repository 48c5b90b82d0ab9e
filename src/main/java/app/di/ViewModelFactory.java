package app.di;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.z_2;

import java.util.Map;

/**
 * Resolves view model providers from a map keyed by class. The map is kept as passed, not copied.
 */
public class ViewModelFactory implements a0_2.b_2 {
    public final Map creators;

    public ViewModelFactory(Map map) {
        this.creators = map;
    }

    @Override // androidx.lifecycle.a0_2.b_2
    public z_2 a(Class cls) {
        // An exact key wins, and the scan runs only on a miss. If several keys are subclasses of
        // cls, the map's iteration order decides which one is used.
        javax.inject.Provider provider = (javax.inject.Provider) this.creators.get(cls);
        if (provider == null) {
            // Fall back to the first registered subclass of the requested class.
            for (Object item : this.creators.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (cls.isAssignableFrom((Class) entry.getKey())) {
                    provider = (javax.inject.Provider) entry.getValue();
                    break;
                }
            }
        }
        if (provider == null) {
            throw new IllegalArgumentException("unknown model class " + cls);
        }
        // Every Exception from the provider, checked or not, reaches callers wrapped in a
        // RuntimeException. The unknown-class error above is thrown outside the try and stays
        // unwrapped.
        try {
            return (z_2) provider.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override // androidx.lifecycle.a0_2.b_2
    public z_2 b(Class cls, i0.a_2 extras) {
        return b0_2.b(this, cls, extras);
    }
}
