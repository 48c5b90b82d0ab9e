/*
 * Creates view models by looking up a provider for the requested class in the map given at
 * construction and calling it.
 */
package app.di;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;

import java.util.Map;

public class ViewModelFactory implements ViewModelProvider.Factory {
    public final Map creators;

    public ViewModelFactory(Map map) {
        this.creators = map;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public ViewModel create(Class cls) {
        // An exact key is tried first. Without one, which matching key is found depends on the
        // map's iteration order. A class that matches no key throws IllegalArgumentException.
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
        try {
            // Any exception from the provider, checked or unchecked, is rethrown wrapped in a
            // RuntimeException.
            return (ViewModel) provider.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public ViewModel create(Class cls, androidx.lifecycle.viewmodel.CreationExtras extras) {
        // The interface default calls the one-argument create, so the extras are not used.
        return androidx.lifecycle.ViewModelProvider.Factory.super.create(cls, extras);
    }
}
