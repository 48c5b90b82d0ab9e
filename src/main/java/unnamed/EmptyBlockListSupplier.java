/*
 * Singleton ValueProvider whose provide call returns DefaultLists.emptyBlockList() each time,
 * after touching DefaultsHolder.DEFAULTS.
 */
package unnamed;

import java.util.List;

public final class EmptyBlockListSupplier implements ValueProvider {
    public static final EmptyBlockListSupplier INSTANCE = new EmptyBlockListSupplier();
    @Override // unnamed.ValueProvider
    public final Object provide() {
        // reading the field makes sure DefaultsHolder is initialized first
        List list = DefaultsHolder.DEFAULTS;
        return DefaultLists.emptyBlockList();
    }
}
