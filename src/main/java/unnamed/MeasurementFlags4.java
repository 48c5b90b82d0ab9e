/*
 * Keeps one shared instance whose delegate wraps a MeasurementFlagValues through c0.b and then
 * c0.a. The static methods read their flags from the Checkable2 that get returns.
 */
package unnamed;

public final class MeasurementFlags4 implements ConfigSupplier {
    public static final MeasurementFlags4 instance = new MeasurementFlags4();
    public final ConfigSupplier delegate;

    public MeasurementFlags4() {
        ConfigSupplier supplier = com.google.android.gms.internal.measurement.c0.b(new MeasurementFlagValues());
        delegate = com.google.android.gms.internal.measurement.c0.a(supplier);
    }

    public static boolean enable() {
        // isReady is called only for its effect; the method always returns true.
        instance.get().isReady();
        return true;
    }

    public static boolean isFlagA() {
        return instance.get().isEnabled();
    }

    public static boolean isFlagB() {
        return instance.get().isSelected();
    }

    @Override
    public final Checkable2 get() {
        return (Checkable2) delegate.get();
    }
}
