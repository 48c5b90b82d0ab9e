/*
 * Singleton supplier that returns NumericFlags.getNumber cast to int, so get yields a boxed
 * Integer, with nothing cached between calls.
 */
package unnamed;

import java.util.List;

public final class NumericFlagSupplier implements ValueSupplier {
    public static final NumericFlagSupplier INSTANCE = new NumericFlagSupplier();

    @Override
    public final Object get() {
        // Reading the registry makes sure it is loaded before the value is read
        List flags = FlagRegistry.flags;
        return (int) NumericFlags.getNumber();
    }
}
