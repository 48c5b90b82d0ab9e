/*
 * Singleton supplier whose get returns a fresh ConfigFlags.getValue result on every call, with
 * nothing cached between calls.
 */
package unnamed;

import java.util.List;

public final class ConfigFlagSupplier implements ValueSupplier {
    public static final ConfigFlagSupplier INSTANCE = new ConfigFlagSupplier();

    @Override
    public final Object get() {
        // Reading the registry makes sure it is loaded before the value is read
        List flags = FlagRegistry.flags;
        return ConfigFlags.getValue();
    }
}
