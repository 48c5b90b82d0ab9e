/*
 * Callbacks for a job service: filter work ids, report finished jobs with a reschedule flag,
 * forward intents.
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.Intent;

/**
 * A callback contract used by background job services.
 */
public interface JobCallbacks {

    boolean shouldHandle(int workId);

    void jobFinished(JobParameters parameters, boolean wantsReschedule);

    void dispatchIntent(Intent message);
}
