/*
 * Runnable that sends a Bundle of default event parameters and its metadata to the measurement
 * service held by MeasurementImpl. If there is no service, or the remote call fails, it logs an
 * error to the host monitor and drops the parameters without retrying.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzq;

public final class DefaultParamsSender implements Runnable {
  public final MeasurementImpl owner;
  public final zzq metadata;
  public final Bundle defaultParams;

  public DefaultParamsSender(MeasurementImpl owner, zzq metadata, Bundle defaultParams) {
    this.owner = owner;
    this.metadata = metadata;
    this.defaultParams = defaultParams;
  }

  @Override
  public final void run() {
    MeasurementImpl owner = this.owner;
    // The service is read when the task runs, not when it is built, so a connection lost in
    // between leads to the error log.
    MeasurementServiceProxy service = MeasurementImpl.getService(owner);
    if (service == null) {
      owner.host.getMonitor().error().log("Failed to send default event parameters to service");
      return;
    }
    try {
      // metadata is checked before the remote call, so a null fails here and not on the other
      // side.
      Preconditions2.checkNotNull(metadata);
      service.setDefaultEventParameters(defaultParams, metadata);
    } catch (RemoteException e) {
      // A failing remote call is logged with its exception and not rethrown, so the runnable
      // always ends normally.
      owner.host.getMonitor().error().log("Failed to send default event parameters to service", e);
    }
  }
}
