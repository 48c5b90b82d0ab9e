/*
 * A single shared ConfigSupplier whose get forwards to a delegate built from a
 * DeeplinkFlagProvider by c0.b, then c0.a. get casts the result to FlagValues, and
 * isFeatureEnabled reads isEnabled from that value.
 */
package unnamed;

public final class MeasurementFlags3 implements ConfigSupplier {
  public static final MeasurementFlags3 INSTANCE = new MeasurementFlags3();

  public final ConfigSupplier delegate =
      com.google.android.gms.internal.measurement.c0.a(
          com.google.android.gms.internal.measurement.c0.b(new DeeplinkFlagProvider()));

  public static boolean isFeatureEnabled() {
    return INSTANCE.get().isEnabled();
  }

  @Override
  public final FlagValues get() {
    return (FlagValues) delegate.get();
  }
}
