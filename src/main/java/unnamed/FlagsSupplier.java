/*
 * Singleton ConfigSupplier that delegates to a supplier built around SettingsSource by two c0
 * helper calls, and casts its result to FlagsConfig. warmUp forces one settings read; isActive
 * reports the enabled flag.
 */
package unnamed;

public final class FlagsSupplier implements ConfigSupplier {
    public static final FlagsSupplier INSTANCE = new FlagsSupplier();
    public final ConfigSupplier delegate = com.google.android.gms.internal.measurement.c0.a(
            com.google.android.gms.internal.measurement.c0.b(new SettingsSource()));

    public static boolean warmUp() {
        INSTANCE.getSettings().isSupported();
        return true;
    }

    @Override
    public final FlagsConfig getSettings() {
        return (FlagsConfig) delegate.getSettings();
    }

    public static boolean isActive() {
        return INSTANCE.getSettings().isEnabled();
    }
}
