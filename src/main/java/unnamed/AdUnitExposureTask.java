/*
 * Service task that, when executed, takes the screen tracker service from the connector and
 * requires it to be non-null through Preconditions2.checkNotNull. It then reports the end of
 * exposure for one ad unit, passing the inherited startRealtime.
 */
package unnamed;

import android.os.RemoteException;

public final class AdUnitExposureTask extends ServiceTask {
    public final String adUnitId;
    public final ServiceConnector service;

    public AdUnitExposureTask(ServiceConnector service, String adUnitId) {
        super(service, true);
        this.service = service;
        this.adUnitId = adUnitId;
    }

    @Override
    public final void execute() throws RemoteException {
        ScreenTrackerService screenTracker = (ScreenTrackerService) Preconditions2.checkNotNull(
                ServiceConnector.getService(this.service)
        );
        screenTracker.endAdUnitExposure(this.adUnitId, this.startRealtime);
    }
}
