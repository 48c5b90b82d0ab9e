/*
 * Exposes one shared FlagsSnapshot that is built once from a new FlagsSource, passed through c0.b
 * and then c0.a, and that the static methods read through getProvider.
 */
package unnamed;

public final class FlagsHolder implements ConfigSupplier {
    public static final FlagsHolder INSTANCE = new FlagsHolder();
    public final ConfigSupplier delegate;

    public FlagsHolder() {
        ConfigSupplier source = com.google.android.gms.internal.measurement.c0.b(new FlagsSource());
        delegate = com.google.android.gms.internal.measurement.c0.a(source);
    }

    /**
     * Calls isSupported only for its effect, discards the answer and always returns true.
     */
    public static boolean invokeAndTrue() {
        INSTANCE.getProvider().isSupported();
        return true;
    }

    public static boolean isEnabled() {
        return INSTANCE.getProvider().isEnabled();
    }

    @Override
    public final FlagsSnapshot getProvider() {
        return (FlagsSnapshot) delegate.getProvider();
    }
}
