/*
 * Exposes one shared StatusFlags that is built once from a new ExperimentFlagsSource, passed
 * through c0.b and then c0.a, and that the static methods read through getProvider. isEnabled
 * returns the provider's isReady and isActive returns its isEnabled; invokeAndTrue calls
 * isSupported, discards the answer and always returns true.
 */
package unnamed;

public final class ExperimentFlagsHolder implements ConfigSupplier {
    public static final ExperimentFlagsHolder INSTANCE = new ExperimentFlagsHolder();
    public final ConfigSupplier delegate;

    public ExperimentFlagsHolder() {
        ConfigSupplier source = com.google.android.gms.internal.measurement.c0.b(new ExperimentFlagsSource());
        delegate = com.google.android.gms.internal.measurement.c0.a(source);
    }

    @Override
    public final StatusFlags getProvider() {
        return (StatusFlags) delegate.getProvider();
    }

    public static boolean invokeAndTrue() {
        INSTANCE.getProvider().isSupported();
        return true;
    }

    public static boolean isEnabled() {
        return INSTANCE.getProvider().isReady();
    }

    public static boolean isActive() {
        return INSTANCE.getProvider().isEnabled();
    }
}
