/*
 * Shared ValueProvider singleton whose get touches ProviderRegistry.ENTRIES first and then returns
 * whatever ProviderFactory.create produces.
 */
package unnamed;

import java.util.List;

public final class ProviderSupplier implements ValueProvider {
    public static final ProviderSupplier INSTANCE = new ProviderSupplier();

    @Override
    public final Object get() {
        // Reading the field makes sure its class is initialized first.
        List entries = ProviderRegistry.ENTRIES;
        return ProviderFactory.create();
    }
}
