/*
 * A Runnable that sends one measurement event and its app id to the service that MeasurementImpl
 * returns, then releases that service. It always hands the resulting bytes to the callback. The
 * bytes are null when no service is available or the remote call fails, and each of those cases
 * logs a warning.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzau;

public final class EventUploadTask implements Runnable {
   public final zzau event;
   public final String appId;
   public final EventCallback callback;
   public final MeasurementImpl owner;

   public EventUploadTask(MeasurementImpl owner, zzau event, String appId, EventCallback callback) {
      this.owner = owner;
      this.event = event;
      this.appId = appId;
      this.callback = callback;
   }

   @Override
   public final void run() {
      byte[] data = null;

      try {
         // RemoteException is caught here, so a failed call leaves data null and skips
         // releaseService.
         try {
            MeasurementImpl owner = this.owner;
            AppMeasurementService service = MeasurementImpl.getMeasurementService(owner);
            if (service != null) {
               data = service.logEventBundle(this.event, this.appId);
               MeasurementImpl.releaseService(this.owner);
            } else {
               owner.appContext.getLogger().getWarning().log("Discarding data. Failed to send event to service to bundle");
            }
         } catch (RemoteException e) {
            this.owner.appContext.getLogger().getWarning().log("Failed to send event to the service to bundle", e);
         }
      } finally {
         // The finally block runs on every path, so the callback receives exactly one delivery
         // even if a runtime exception escapes.
         this.owner.appContext.getCallbacks().deliver(this.callback, data);
      }

   }
}
