/*
 * Static accessors all read the same shared instance's FlagSet, which comes from a provider built
 * around DefaultFlagSet.
 */
package unnamed;

public final class FeatureFlags implements ConfigSupplier {
    public static final FeatureFlags instance = new FeatureFlags();
    public final ConfigSupplier provider = com.google.android.gms.internal.measurement.c0.a(
            com.google.android.gms.internal.measurement.c0.b(new DefaultFlagSet()));

    public FeatureFlags() {
    }

    /**
     * Always reports true, whatever the refresh did.
     */
    public static boolean refresh() {
        instance.get().refresh();
        return true;
    }

    public static boolean isEnabled() {
        return instance.get().isEnabled();
    }

    public static boolean isSampled() {
        return instance.get().isSampled();
    }

    @Override
    public final FlagSet get() {
        return (FlagSet) this.provider.get();
    }
}
