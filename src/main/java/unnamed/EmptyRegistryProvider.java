/*
 * Singleton ValueProvider whose provide call returns DefaultLists.emptyRegistry() each time, after
 * touching DefaultsHolder.DEFAULTS.
 */
package unnamed;

import java.util.List;

public final class EmptyRegistryProvider implements ValueProvider {
    public static final EmptyRegistryProvider INSTANCE = new EmptyRegistryProvider();
    @Override // unnamed.ValueProvider
    public final Object provide() {
        // reading the field makes sure DefaultsHolder is initialized first
        List list = DefaultsHolder.DEFAULTS;
        return DefaultLists.emptyRegistry();
    }
}
