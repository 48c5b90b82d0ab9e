/*
 * Process-wide singleton that exposes a Config from a delegate built by passing a new ConfigSource
 * through c0.b and then c0.a. get casts the delegate's result, and isEnabled reads that result
 * through INSTANCE.
 */
package unnamed;

public final class ConfigHolder3 implements ConfigSupplier {

    public static final ConfigHolder3 INSTANCE = new ConfigHolder3();

    public final ConfigSupplier delegate;

    public ConfigHolder3() {
        ConfigSupplier source = com.google.android.gms.internal.measurement.c0.b(new ConfigSource());
        ConfigSupplier supplier = com.google.android.gms.internal.measurement.c0.a(source);
        this.delegate = supplier;
    }

    @Override
    public final Config get() {
        return (Config)this.delegate.get();
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }
}
