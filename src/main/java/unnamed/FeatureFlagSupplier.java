/*
 * Singleton supplier whose get returns a fresh FeatureFlags.getValue result on every call, with
 * nothing cached between calls.
 */
package unnamed;

import java.util.List;

public final class FeatureFlagSupplier implements ValueSupplier {
    public static final FeatureFlagSupplier INSTANCE = new FeatureFlagSupplier();

    @Override
    public final Object get() {
        // Reading the registry makes sure it is loaded before the value is read
        List flags = FlagRegistry.flags;
        return FeatureFlags.getValue();
    }
}
