/*
 * Runnable that has the service's processor prepare and then process the given measurement
 * parameters for one app id, so prepare always runs first within the task.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzau;

public final class ServiceTask2 implements Runnable {
    public final MeasurementService service;
    public final zzau params;
    public final String appId;

    public ServiceTask2(MeasurementService service, zzau params, String appId) {
        this.service = service;
        this.params = params;
        this.appId = appId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MeasurementService.getProcessor(this.service).prepare();
        MeasurementService.getProcessor(this.service).process(this.params, this.appId);
    }
}
