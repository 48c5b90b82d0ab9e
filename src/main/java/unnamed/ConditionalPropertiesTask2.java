/*
 * Fetches an app's conditional user properties from the measurement service and passes them to the
 * listener through the dispatcher. The finally block always delivers, so the listener receives the
 * converted list on success. It receives an empty list when the service is missing or a
 * RemoteException is thrown.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;

public final class ConditionalPropertiesTask2 implements Runnable {
   public final String appId;
   public final String origin;
   public final zzq appInfo;
   public final MeasurementImpl measurement;
   public final EventCallback listener;

   public ConditionalPropertiesTask2(MeasurementImpl measurement, String appId, String origin, zzq appInfo, EventCallback listener) {
      this.measurement = measurement;
      this.appId = appId;
      this.origin = origin;
      this.appInfo = appInfo;
      this.listener = listener;
   }

   @Override
   public final void run() {
      // The default value that the finally block delivers when the fetch does not complete.
      ArrayList conditionalUserProperties = new ArrayList();

      try {
         MeasurementServiceApi service = MeasurementImpl.getService(this.measurement);
         if (service == null) {
            this.measurement.context.getLogger().error().log("Failed to get conditional properties; not connected to service", this.appId, this.origin);
            return;
         }

         Preconditions2.checkNotNull(this.appInfo);
         // The service is disconnected only after a successful fetch and conversion.
         conditionalUserProperties = ConditionalPropertiesConverter.convert(service.getConditionalUserProperties(this.appId, this.origin, this.appInfo));
         MeasurementImpl.disconnect(this.measurement);
      } catch (RemoteException e) {
         this.measurement.context.getLogger().error().log("Failed to get conditional properties; remote exception", this.appId, this.origin, e);
         // The return does not skip the finally block, so the listener still gets the empty list.
         return;
      } finally {
         this.measurement.context.getDispatcher().deliver(this.listener, conditionalUserProperties);
      }

   }
}
