/*
 * Fetches the app instance id from the measurement service and stores it in both the measurement
 * state and the prefs, but only when analytics storage consent is granted; without consent both
 * stored ids are cleared. The finally block gives the callback whatever id was obtained, which is
 * null on every early return or exception, so completeCallback is reached on every path.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzha;
import com.google.android.gms.measurement.internal.zzq;

public final class AppInstanceIdTask2 implements Runnable {
    public final MeasurementImpl analytics;
    public final zzq requestParams;
    public final EventCallback callback;

    public AppInstanceIdTask2(MeasurementImpl measurement, zzq zzqVar, EventCallback callback) {
        this.analytics = measurement;
        this.requestParams = zzqVar;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String appInstanceId = null;
        try {
            boolean isGranted = this.analytics.appContext.getPrefs().getConsent().isGranted(zzha.ANALYTICS_STORAGE);
            if (!isGranted) {
                this.analytics.appContext.getLogger().info().log("Analytics storage consent denied; will not get app instance id");
                this.analytics.appContext.getMeasurementState().setAppInstanceId(null);
                this.analytics.appContext.getPrefs().appInstanceIdPref.set(null);
                return;
            }
            AppMeasurementService iInterface = MeasurementImpl.getService(this.analytics);
            // With no service available the task logs a warning and ends, leaving the stored id as
            // it was.
            if (iInterface == null) {
                this.analytics.appContext.getLogger().warn().log("Failed to get app instance id");
                return;
            }
            Preconditions2.checkNotNull(this.requestParams);
            appInstanceId = iInterface.getAppInstanceId(this.requestParams);
            // A null id leaves the stored values untouched, but resetAppInstanceId still runs
            // after any call that completes.
            if (appInstanceId != null) {
                this.analytics.appContext.getMeasurementState().setAppInstanceId(appInstanceId);
                this.analytics.appContext.getPrefs().appInstanceIdPref.set(appInstanceId);
            }
            MeasurementImpl.resetAppInstanceId(this.analytics);
        } catch (RemoteException e) {
            this.analytics.appContext.getLogger().warn().log("Failed to get app instance id", e);
        } finally {
            this.analytics.appContext.getCallbacks().completeCallback(this.callback, appInstanceId);
        }
    }
}
