/*
 * Queues a user-properties request to the ScreenTrackerService bound through client, passing
 * appId, origin, includeInternal and the callback to the service. onComplete delivers null to that
 * same callback.
 */
package unnamed;

import android.os.RemoteException;

public final class UserPropertiesTask extends ServiceTask {
    public final String appId;
    public final String origin;
    public final boolean includeInternal;
    public final PropertiesCallback callback;
    public final ServiceConnector client;

    public UserPropertiesTask(ServiceConnector client, String appId, String origin, boolean includeInternal, PropertiesCallback callback) {
        super(client, true);
        this.client = client;
        this.appId = appId;
        this.origin = origin;
        this.includeInternal = includeInternal;
        this.callback = callback;
    }

    @Override
    public final void execute() throws RemoteException {
        ((ScreenTrackerService) Preconditions2.checkNotNull(ServiceConnector.getService(client))).getUserProperties(appId, origin, includeInternal, callback);
    }

    @Override
    public final void onComplete() {
        callback.deliver(null);
    }
}
