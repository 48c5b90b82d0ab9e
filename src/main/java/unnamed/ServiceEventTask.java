/*
 * Runnable that, when run, passes the stored callback, origin, name and flag to V on the object
 * returned by service.d.L().
 */
package unnamed;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class ServiceEventTask implements Runnable {
    public final EventCallback eventType;
    public final String name;
    public final String origin;
    public final boolean enabled;
    public final AppMeasurementDynamiteService service;

    /**
     * The first string becomes origin and the second name, the same order in which run passes them
     * on.
     */
    public ServiceEventTask(AppMeasurementDynamiteService measurementService, EventCallback callback, String str, String str2, boolean z) {
        this.service = measurementService;
        this.eventType = callback;
        this.origin = str;
        this.name = str2;
        this.enabled = z;
    }

    @Override
    public final void run() {
        this.service.d.L().V(this.eventType, this.origin, this.name, this.enabled);
    }
}
