/*
 * Fetches the app instance id through the measurement service client while holding the shared
 * result's monitor. It stores the id in result and caches it in identity and preferences, and it
 * always notifies the waiting thread. Without analytics storage consent, it clears the cached and
 * stored id and sets result to null without contacting the service.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzha;
import com.google.android.gms.measurement.internal.zzq;

import java.util.concurrent.atomic.AtomicReference;

public final class AppInstanceIdTask implements Runnable {
   public final MeasurementImpl service;
   public final AtomicReference result;
   public final zzq appInfo;

   public AppInstanceIdTask(MeasurementImpl service, AtomicReference result, zzq appInfo) {
      this.service = service;
      this.result = result;
      this.appInfo = appInfo;
   }

   @Override
   public final void run() {
      synchronized (this.result) {
         try {
            try {
               boolean granted = this.service.runtime.getPreferences().getConsent().isGranted(zzha.ANALYTICS_STORAGE);
               if (granted) {
                  MeasurementServiceClient client = MeasurementImpl.getServiceClient(this.service);
                  // A missing client returns early and leaves result unchanged; the finally block
                  // still notifies.
                  if (client == null) {
                     this.service.runtime.getLog().error().log("Failed to get app instance id");
                     return;
                  }
                  Checks.checkNotNull(this.appInfo);
                  this.result.set(client.getAppInstanceId(this.appInfo));
                  String appInstanceId = (String) this.result.get();
                  // A null id leaves the earlier cached values in place.
                  if (appInstanceId != null) {
                     this.service.runtime.getIdentity().setCachedAppInstanceId(appInstanceId);
                     this.service.runtime.getPreferences().appInstanceId.set(appInstanceId);
                  }
                  MeasurementImpl.afterServiceCall(this.service);
               } else {
                  this.service.runtime.getLog().debug().log("Analytics storage consent denied; will not get app instance id");
                  this.service.runtime.getIdentity().setCachedAppInstanceId(null);
                  this.service.runtime.getPreferences().appInstanceId.set(null);
                  this.result.set(null);
               }
            } catch (RemoteException e) {
               // Remote failures are only logged, and result keeps whatever was set before.
               this.service.runtime.getLog().error().logWithValue("Failed to get app instance id", e);
            }
         } finally {
            // Runs on every path, including the early return, so a thread blocked on result is
            // always woken.
            this.result.notify();
         }
      }
   }
}
