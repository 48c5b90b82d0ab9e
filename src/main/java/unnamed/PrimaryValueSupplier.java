/*
 * Stateless singleton ValueProvider whose get returns PrimaryValues.current() on every call, after
 * first touching DefaultsHolder.
 */
package unnamed;

import java.util.List;

public final class PrimaryValueSupplier implements ValueProvider {
    public static final PrimaryValueSupplier INSTANCE = new PrimaryValueSupplier();

    @Override
    public final Object get() {
        // Reads the list so that its holder class is initialized first.
        List defaults = DefaultsHolder.VALUES;
        return PrimaryValues.current();
    }
}
