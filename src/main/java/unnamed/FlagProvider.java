/*
 * Exposes one shared FeatureFlags supplier: get forwards to a delegate built around a new
 * FeatureFlagsImpl, and isEnabled reads the flag through the singleton.
 */
package unnamed;

public final class FlagProvider implements ConfigSupplier {
    public static final FlagProvider sInstance = new FlagProvider();

    public final ConfigSupplier delegate = com.google.android.gms.internal.measurement.c0.a(
            com.google.android.gms.internal.measurement.c0.b(new FeatureFlagsImpl()));

    @Override
    public final FeatureFlags get() {
        return (FeatureFlags) delegate.get();
    }

    public static boolean isEnabled() {
        return sInstance.get().isEnabled();
    }
}
