/*
 * Reads an app's user properties from the measurement service and always hands a Bundle to the
 * callback through the dispatcher. Each property goes into the Bundle under its name. The finally
 * block delivers in every case, so the callback gets an empty Bundle when there is no service or a
 * RemoteException occurs.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzlk;
import com.google.android.gms.measurement.internal.zzq;

import java.util.Iterator;
import java.util.List;

public final class UserPropertiesTask2 implements Runnable {
   public final String appId;
   public final String origin;
   public final zzq appInfo;
   public final boolean includeInternal;
   public final MeasurementImpl measurement;
   public final EventCallback callback;

   public UserPropertiesTask2(MeasurementImpl measurement, String appId, String origin, zzq appInfo, boolean includeInternal, EventCallback callback) {
      this.measurement = measurement;
      this.appId = appId;
      this.origin = origin;
      this.appInfo = appInfo;
      this.includeInternal = includeInternal;
      this.callback = callback;
   }

   @Override
   public final void run() {
      // Starts empty so the finally block has something to deliver on every early exit.
      Bundle result = new Bundle();

      try {
         MeasurementServiceApi service = MeasurementImpl.getService(this.measurement);
         if (service == null) {
            this.measurement.context.getLogger().error().log("Failed to get user properties; not connected to service", this.appId, this.origin);
            // Returning still runs the finally block, so the callback receives the empty Bundle.
            return;
         }

         Preconditions2.checkNotNull(this.appInfo);
         List properties = service.getUserProperties(this.appId, this.origin, this.includeInternal, this.appInfo);
         Bundle loaded = new Bundle();
         if (properties != null) {
            Iterator prop = properties.iterator();

            while(prop.hasNext()) {
               zzlk property = (zzlk)prop.next();
               // A string value wins over a long, and a long wins over a double. A property with
               // all three null is left out of the Bundle.
               String stringValue = property.o;
               if (stringValue != null) {
                  loaded.putString(property.e, stringValue);
               } else {
                  Long longValue = property.n;
                  if (longValue != null) {
                     loaded.putLong(property.e, longValue);
                  } else {
                     Double doubleValue = property.q;
                     if (doubleValue != null) {
                        loaded.putDouble(property.e, doubleValue);
                     }
                  }
               }
            }
         }

         // The loaded properties are delivered even if disconnecting fails
         result = loaded;
         MeasurementImpl.disconnect(this.measurement);
      } catch (RemoteException e) {
         this.measurement.context.getLogger().error().log("Failed to get user properties; remote exception", this.appId, e);
      } finally {
         // The dispatcher, not this thread, invokes the callback.
         this.measurement.context.getDispatcher().deliver(this.callback, result);
      }

   }
}
