/*
 * Stateless singleton ValueProvider that returns SecondaryValues.current() on each get, after
 * reading DefaultsHolder.VALUES first.
 */
package unnamed;

import java.util.List;

public final class SecondaryValueSupplier implements ValueProvider {
    public static final SecondaryValueSupplier INSTANCE = new SecondaryValueSupplier();

    @Override
    public final Object get() {
        // Reads the list so that its holder class is initialized first.
        List defaults = DefaultsHolder.VALUES;
        return SecondaryValues.current();
    }
}
