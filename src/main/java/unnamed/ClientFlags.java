/*
 * Exposes a shared ClientFlagSet taken from a supplier that two c0 helpers build around a
 * FlagSource. The static isEnabled reads through the singleton, and get casts each supplied value.
 */
package unnamed;

public final class ClientFlags implements ConfigSupplier {

    public static final ClientFlags INSTANCE = new ClientFlags();
    public final ConfigSupplier flagSupplier;

    public ClientFlags() {
        ConfigSupplier configSupplier = com.google.android.gms.internal.measurement.c0.b(new FlagSource());
        this.flagSupplier = com.google.android.gms.internal.measurement.c0.a(configSupplier);
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final ClientFlagSet get() {
        return (ClientFlagSet) this.flagSupplier.get();
    }
}
