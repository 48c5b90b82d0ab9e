/*
 * Holds one shared instance whose supplier wraps a MeasurementFlags object through two measurement
 * helper calls; the static methods read flags from the supplied GhostCheck.
 */
package unnamed;

public final class AnalyticsFlags implements ConfigSupplier {
  public static final AnalyticsFlags delegate = new AnalyticsFlags();
  public final ConfigSupplier supplier;

  @Override
  public final GhostCheck get() {
    return (GhostCheck) supplier.get();
  }

  public AnalyticsFlags() {
    ConfigSupplier instance = com.google.android.gms.internal.measurement.c0.b(new MeasurementFlags());
    supplier = com.google.android.gms.internal.measurement.c0.a(instance);
  }

  public static boolean initialize() {
    ((AnalyticsFlags)delegate).get().isEnabled();
    return true;
  }

  public static boolean isEnabled() {
    return delegate.get().isAllowed();
  }
}
