/*
 * Registers three boolean flags in the measurement namespace, each defaulting to true, and answers
 * FeatureCheck from them. isReady reads store_null_safelist, isActive reads store_safelist, and
 * isSupported is always true.
 */
package unnamed;

public final class MeasurementFlags5 implements FeatureCheck {
  public static final FeatureFlag eventSafelistFlag;
  public static final FeatureFlag storeNullSafelistFlag;
  public static final FeatureFlag storeSafelistFlag;

  static {
    FlagFactory flagFactory = new FlagFactory(FlagNamespaces.forName("com.google.android.gms.measurement")).withSettings().withDefaults();

    eventSafelistFlag = flagFactory.createFlag("measurement.collection.event_safelist", true);
    storeNullSafelistFlag = flagFactory.createFlag("measurement.service.store_null_safelist", true);
    storeSafelistFlag = flagFactory.createFlag("measurement.service.store_safelist", true);
  }

  @Override
  public final boolean isReady() {
    // getValue returns an Object, which this cast unboxes.
    return (boolean) storeNullSafelistFlag.getValue();
  }

  @Override
  public final boolean isActive() {
    return (boolean) storeSafelistFlag.getValue();
  }


  @Override
  public final boolean isSupported() {
    return true;
  }
}
