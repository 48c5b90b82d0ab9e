/*
 * A Runnable that sends the stored consent settings to the owner's measurement service when run.
 * If no service is available, or the call throws RemoteException, it logs an error instead. It
 * marks the service as used only after a successful send.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzq;

public final class ConsentSettingsTask implements Runnable {
  public final zzq consentSettings;
  public final MeasurementImpl owner;

  public ConsentSettingsTask(MeasurementImpl owner, zzq consentSettings) {
    this.owner = owner;
    this.consentSettings = consentSettings;
  }

  public final void run() {
    MeasurementImpl current = this.owner;
    p94 service = MeasurementImpl.getService(current);
    if (service == null) {
      current.host.getLogger().error().log("Failed to send consent settings to service");
    } else {
      try {
        Preconditions2.checkNotNull(this.consentSettings);
        service.L(this.consentSettings);
        // This line is reached only when the call to L with the settings returned without a
        // RemoteException.
        MeasurementImpl.recordServiceUse(this.owner);
      } catch (RemoteException e) {
        this.owner.host.getLogger().error().logWith("Failed to send consent settings to the service", e);
      }
    }
  }
}
