/*
 * Finishes a remote-service connection: under the holder's lock it clears the connecting flag and,
 * only if the client is not yet connected, logs and hands it the new remote service, leaving an
 * already connected client as is.
 */
package unnamed;

public final class ServiceConnectedTask implements Runnable {
    public final ServiceHolder service;
    public final RemoteService remoteService;

    public ServiceConnectedTask(ServiceHolder serviceHolder, RemoteService remoteService) {
        this.service = serviceHolder;
        this.remoteService = remoteService;
    }

    @Override
    public final void run() {
        synchronized (this.service) {
            ServiceHolder.setConnecting(this.service, false);
            if (!this.service.client.isConnected()) {
                this.service.client.owner.getLogger().verbose().log("Connected to remote service");
                this.service.client.setRemoteService(this.remoteService);
            }
        }
    }
}
