/*
 * Deferred work item: when run, it asks MeasurementService to prepare the stored event for the
 * stored zzq, then processes the returned event, not the original, with that same zzq.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzq;

public final class EventDispatchTask implements Runnable
{
    public final zzau event;
    public final zzq request;
    public final MeasurementService service;

    public EventDispatchTask(MeasurementService helper, zzau zzau, zzq zzq)
    {
        this.service = helper;
        this.event = zzau;
        this.request = zzq;
    }

    @Override
    public final void run()
    {
        zzau event = service.prepareEvent(this.event, this.request);
        service.processEvent(event, this.request);
    }
}
