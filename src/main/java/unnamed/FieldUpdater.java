/*
 * Runnable that recomputes the measurement's value through MeasurementImpl.computeValue and stores
 * the result in cachedValue.
 */
package unnamed;

public final class FieldUpdater implements Runnable {
    public final MeasurementImpl measurement;

    public FieldUpdater(MeasurementImpl measurement) {
        this.measurement = measurement;
    }

    @Override
    public final void run() {
        measurement.cachedValue = MeasurementImpl.computeValue(measurement);
    }
}
