/*
 * Singleton ValueProvider whose get returns SettingsAccessor's configured value, cast to int and
 * boxed as an Integer.
 */
package unnamed;

import java.util.List;

public final class ValueSupplier implements ValueProvider {
    public static final ValueSupplier INSTANCE = new ValueSupplier();

    @Override
    public final Object get() {
        List list = DefaultsHolder.entries;
        return (int) SettingsAccessor.getConfiguredValue();
    }
}
