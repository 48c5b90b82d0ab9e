/*
 * Runnable that uploads app measurement data through the service's dispatcher. It first
 * initializes the dispatcher, then checks that it is on the worker thread and ready, then requires
 * a non-empty package name. Only then is the metadata passed to handleUpload.
 */
package unnamed;

import com.google.android.gms.measurement.internal.AppMetadata;

public final class ServiceUploadTask implements Runnable {
    public final AppMetadata appMetadata;
    public final MeasurementService service;

    @Override
    public final void run() {
        MeasurementService.getDispatcher(service).ensureInitialized();
        MeasurementDispatcher measurementDispatcher = MeasurementService.getDispatcher(service);
        AppMetadata appInfo = appMetadata;

        measurementDispatcher.getWorker().checkOnWorkerThread();
        measurementDispatcher.checkReady();
        // The package name must be non-empty before the upload is handled.
        Preconditions2.checkNotEmpty(appInfo.packageName);

        measurementDispatcher.handleUpload(appInfo);
    }

    public ServiceUploadTask(MeasurementService service, AppMetadata appMetadata) {
        this.service = service;
        this.appMetadata = appMetadata;
    }
}
