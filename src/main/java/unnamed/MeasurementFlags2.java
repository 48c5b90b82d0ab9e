/*
 * Reports two boolean phenotype flags from the measurement namespace, both defaulting to true.
 * isAvailable reads the client flag and isRunning reads the service flag on every call, while
 * isTrackingEnabled always returns true. The flags are created once, when the class loads.
 */
package unnamed;

public final class MeasurementFlags2 implements EventTracker {

    public static final PhenotypeFlag clientFlag;
    public static final PhenotypeFlag serviceFlag;

    static {
        FlagFactory factory = new FlagFactory(FlagNamespaces.forPackage("com.google.android.gms.measurement")).configure().build();
        clientFlag = factory.createFlag("measurement.sfmc.client", true);
        serviceFlag = factory.createFlag("measurement.sfmc.service", true);
    }

    public MeasurementFlags2() {
    }

    @Override
    public final boolean isAvailable() {
        return ((Boolean) clientFlag.getValue()).booleanValue();
    }

    @Override
    public final boolean isRunning() {
        return ((Boolean) serviceFlag.getValue()).booleanValue();
    }

    @Override
    public final boolean isTrackingEnabled() {
        return true;
    }
}
