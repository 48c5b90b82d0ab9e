/*
 * Shared ValueProvider whose get returns CompatibilityGuard.currentValue() after touching
 * DefaultsHolder.DEFAULTS; the list itself is not used.
 */
package unnamed;

import java.util.List;

public final class DefaultValueSupplier implements ValueProvider {
    public static final DefaultValueSupplier INSTANCE = new DefaultValueSupplier();

    @Override
    public final Object get() {
        // Reading the field makes sure DefaultsHolder is initialized.
        List list = DefaultsHolder.DEFAULTS;
        return CompatibilityGuard.currentValue();
    }
}
