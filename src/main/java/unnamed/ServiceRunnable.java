/*
 * When run, calls drain() and then process(appData) on the executor that
 * MeasurementService.getExecutor returns for the held service. Both the service and the app data
 * are fixed at construction.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzq;

public final class ServiceRunnable implements Runnable {
    public final zzq appData;
    public final MeasurementService service;

    public ServiceRunnable(MeasurementService service, zzq appData) {
        this.service = service;
        this.appData = appData;
    }

    @Override
    public final void run() {
        MeasurementService.getExecutor(service).drain();
        MeasurementService.getExecutor(service).process(appData);
    }
}
