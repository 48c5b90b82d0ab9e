/*
 * Runnable that forwards a property and its info object to the measurement service through
 * MeasurementImpl. run fetches the service first. When none is available, it logs that the data is
 * discarded and stops. Otherwise it checks that info is non-null, sends property, or null when
 * omitProperty is set, and then calls afterServiceCall.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzq;

public final class ConditionalPropertyTask implements Runnable {
    public final zzq info;

    public final boolean omitProperty;

    public final zzac property;

    public final zzac extraProperty;

    public final MeasurementImpl measurement;

    public ConditionalPropertyTask(
            MeasurementImpl measurementImpl,
            boolean ignored,
            zzq info,
            boolean omitProperty,
            zzac property,
            zzac extraProperty) {
        this.measurement = measurementImpl;
        this.info = info;
        this.omitProperty = omitProperty;

        this.property = property;
        this.extraProperty = extraProperty;
    }

    @Override
    public final void run() {
        MeasurementImpl measurementImpl = this.measurement;
        final AppMeasurementService appMeasurementService = MeasurementImpl.getService(measurementImpl);
        if (appMeasurementService == null) {
            measurementImpl.host.getLogger().error().log(
                    "Discarding data. Failed to send conditional user property to service");
            return;
        }
        Preconditions2.checkNotNull(this.info);
        measurementImpl.sendProperty(appMeasurementService, this.omitProperty ? null : this.property, this.info);
        // Reached only after a send, never on the discard path.
        MeasurementImpl.afterServiceCall(measurementImpl);
    }
}
