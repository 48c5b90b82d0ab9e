/*
 * Shared singleton whose supply reads LongValueSource and returns it cast to int, dropping the
 * high 32 bits.
 */
package unnamed;

import java.util.List;

public final class IntValueSupplier implements ObjectSupplier {
    public static final IntValueSupplier INSTANCE = new IntValueSupplier();

    @Override
    public final Object supply() {
        List list = DefaultsHolder.entries;
        return (int) LongValueSource.read();
    }
}
