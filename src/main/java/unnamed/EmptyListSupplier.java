/*
 * A singleton value provider whose provide method always returns ListValues.empty(), serving as an
 * empty-list default.
 */
package unnamed;

import java.util.List;

public final class EmptyListSupplier implements ValueProvider {

    /**
     * A static instance of the EmptyListSupplier class.
     */
    public static final EmptyListSupplier INSTANCE = new EmptyListSupplier();

    @Override
    public final Object provide() {
        List list = DefaultsHolder.values;
        return ListValues.empty();
    }
}
