/*
 * Shared single instance whose get returns whatever FlagSource.read() yields.
 */
package unnamed;

import java.util.List;

public final class EmptyListSupplier2 implements ValueProvider {
    public static final EmptyListSupplier2 INSTANCE = new EmptyListSupplier2();

    @Override
    public final Object get() {
        List values = DefaultsHolder.VALUES;
        return FlagSource.read();
    }
}
