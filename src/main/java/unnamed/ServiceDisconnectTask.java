/*
 * Carries a service holder and a ComponentName so a disconnect can be handled later: run passes
 * the holder's measurement and the name to MeasurementImpl.handleDisconnect.
 */
package unnamed;

import android.content.ComponentName;

public final class ServiceDisconnectTask implements Runnable {
    public final ServiceHolder owner;
    public final ComponentName componentName;

    public ServiceDisconnectTask(ServiceHolder serviceHolder, ComponentName componentName) {
        this.owner = serviceHolder;
        this.componentName = componentName;
    }

    @Override
    public final void run() {
        MeasurementImpl.handleDisconnect(this.owner.measurement, this.componentName);
    }
}
