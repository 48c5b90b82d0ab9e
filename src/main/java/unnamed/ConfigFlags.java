/*
 * Holds one shared instance whose supplier wraps a MeasurementFlags2 object through two
 * measurement helper calls; the static methods read individual flags from the supplied
 * EventTracker.
 */
package unnamed;

public final class ConfigFlags implements ConfigSupplier {
  public static final ConfigFlags delegate = new ConfigFlags();
  public final ConfigSupplier supplier;

  @Override
  public final EventTracker get() {
    return (EventTracker) supplier.get();
  }

  public ConfigFlags() {
    ConfigSupplier instance = com.google.android.gms.internal.measurement.c0.b(new MeasurementFlags2());
    supplier = com.google.android.gms.internal.measurement.c0.a(instance);
  }

  public static boolean initialize() {
    ((ConfigFlags)delegate).get().isTrackingEnabled();
    return true;
  }

  public static boolean isFeatureEnabled() {
    return delegate.get().isAvailable();
  }

  public static boolean isOtherEnabled() {
    return delegate.get().isRunning();
  }
}
