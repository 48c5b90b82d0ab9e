/*
 * Protocol-message builder whose constructor passes the superclass the instance returned by y.E()
 * from the measurement package.
 */
package unnamed;

public final class MeasurementClient extends ProtoMessageBase
        implements ProtoBuilderContract {

    public MeasurementClient(final BuilderMarker outerInstance) {
        super(com.google.android.gms.internal.measurement.y.E());
    }
}
