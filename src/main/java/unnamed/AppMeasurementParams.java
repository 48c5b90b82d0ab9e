/*
 * Collects start-up values for measurement. It always keeps the application context and the first
 * open time, and copies further fields from a zzcl when one is given.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzcl;

public final class AppMeasurementParams {
  public final Context appContext;
  public final Long firstOpenTime;
  public String appInstanceId;
  public String appId;
  public String appInstallSource;
  public boolean enabled;
  public String appVersion;
  public long lastEventTime;
  public Boolean defaultDataCollectionEnabled;
  public zzcl remoteConfig;

  public AppMeasurementParams(Context context, zzcl remoteConfig, Long firstOpenTime) {
    // Stays true when no zzcl is passed.
    this.enabled = true;
    // Both the context and its application context must be non-null.
    Preconditions2.checkNotNull(context);
    Context applicationContext = context.getApplicationContext();
    Preconditions2.checkNotNull(applicationContext);
    this.appContext = applicationContext;
    this.firstOpenTime = firstOpenTime;
    if (remoteConfig != null) {
      this.remoteConfig = remoteConfig;
      this.appId = remoteConfig.p;
      this.appInstanceId = remoteConfig.o;
      this.appVersion = remoteConfig.n;
      this.enabled = remoteConfig.m;
      this.lastEventTime = remoteConfig.e;
      this.appInstallSource = remoteConfig.r;
      Bundle remoteConfigBundle = remoteConfig.q;
      // Left null when there is no bundle; a bundle that lacks the key gives true.
      if (remoteConfigBundle != null) {
        this.defaultDataCollectionEnabled =
            remoteConfigBundle.getBoolean("dataCollectionDefaultEnabled", true);
      }
    }
  }
}
