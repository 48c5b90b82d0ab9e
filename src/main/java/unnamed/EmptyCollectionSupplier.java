/*
 * Singleton ValueProvider whose provide call returns DefaultCollections.emptyCollection() each
 * time, after touching DefaultsHolder.DEFAULTS.
 */
package unnamed;

import java.util.List;

public final class EmptyCollectionSupplier implements ValueProvider {
    public static final EmptyCollectionSupplier INSTANCE = new EmptyCollectionSupplier();
    @Override // unnamed.ValueProvider
    public final Object provide() {
        // reading the field makes sure DefaultsHolder is initialized first
        List list = DefaultsHolder.DEFAULTS;
        return DefaultCollections.emptyCollection();
    }
}
