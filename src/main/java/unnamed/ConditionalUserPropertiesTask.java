/*
 * Task that fetches the connected ScreenTrackerService when run and requests the conditional user
 * properties for name and origin, with callback receiving the reply. A null service fails in
 * checkNotNull.
 */
package unnamed;

import android.os.RemoteException;

public final class ConditionalUserPropertiesTask extends ServiceTask {
  public final ServiceConnector connectionHolder;
  public final String name;
  public final String origin;
  public final BundleReceiver callback;

  public ConditionalUserPropertiesTask(ServiceConnector connectionHolder, String name, String origin, BundleReceiver callback) {
    super(connectionHolder, true);
    this.connectionHolder = connectionHolder;
    this.name = name;
    this.origin = origin;
    this.callback = callback;
  }

  @Override
  public final void execute() throws RemoteException {
    ((ScreenTrackerService) Preconditions2.checkNotNull(ServiceConnector.getService(connectionHolder))).getConditionalUserProperties(this.name, this.origin, callback);
  }

  /**
   * Sends a null result to the same callback that execute passes to the service.
   */
  @Override
  public final void onComplete() {
    this.callback.sendResult(null);
  }
}
