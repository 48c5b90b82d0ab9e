/*
 * Keeps one shared instance whose delegate wraps a ServiceFlagValues through c0.b and then c0.a.
 * isEnabled reads its flag from the Availability that get returns.
 */
package unnamed;

public final class ServiceFlags implements ConfigSupplier {
    public static final ServiceFlags instance = new ServiceFlags();
    public final ConfigSupplier delegate;

    public ServiceFlags() {
        ConfigSupplier supplier = com.google.android.gms.internal.measurement.c0.b(new ServiceFlagValues());
        delegate = com.google.android.gms.internal.measurement.c0.a(supplier);
    }

    public static boolean isEnabled() {
        return instance.get().isAvailable();
    }

    @Override
    public final Availability get() {
        return (Availability) delegate.get();
    }
}
