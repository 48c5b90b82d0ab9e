/*
 * Fetches conditional user properties from the measurement service on another thread and hands
 * them back through a shared AtomicReference. The caller is expected to wait on that reference.
 * This task locks it, always stores a list (an empty one when the service is missing or a
 * RemoteException is thrown), and notifies the waiter in the finally block, so the waiter is woken
 * on every path.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzq;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ConditionalPropertiesTask implements Runnable {
    public final zzq appMetadata;
    public final String name;
    public final AtomicReference result;
    public final String origin;
    public final MeasurementImpl measurementHelper;

    public ConditionalPropertiesTask(MeasurementImpl measurementHelper, AtomicReference result, String unused, String name, String origin, zzq appMetadata) {
        this.measurementHelper = measurementHelper;
        this.result = result;
        this.name = name;
        this.origin = origin;
        this.appMetadata = appMetadata;
    }

    @Override
    public final void run() {
        // Storing the result and notifying must both happen while the monitor is held, because
        // notify() requires the caller to own it.
        synchronized (this.result) {
            try {
                AppMeasurementService service = MeasurementImpl.getService(this.measurementHelper);
                if (service == null) {
                    this.measurementHelper.services.logger().warning().log("(legacy) Failed to get conditional properties; not connected to service", null, this.name, this.origin);
                    // An empty list rather than null, so the waiting side always receives a list.
                    this.result.set(Collections.EMPTY_LIST);
                    return;
                }
                if (TextUtils.isEmpty(null)) {
                    // This service call requires appMetadata, which is checked before the call is
                    // made.
                    Preconditions2.checkNotNull(this.appMetadata);
                    this.result.set(service.getConditionalUserProperties(this.name, this.origin, this.appMetadata));
                } else {
                    this.result.set(service.getConditionalUserPropertiesByName(null, this.name, this.origin));
                }
                // Runs only after a successful service call; the error paths skip it.
                MeasurementImpl.afterServiceCall(this.measurementHelper);
            } catch (RemoteException e) {
                this.measurementHelper.services.logger().warning().log("(legacy) Failed to get conditional properties; remote exception", null, this.name, e);
                this.result.set(Collections.EMPTY_LIST);
            } finally {
                this.result.notify();
            }
        }
    }
}
