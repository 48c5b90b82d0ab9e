/*
 * Callback that, when executed, logs a warning through the scheduler service's logger that tasks
 * have been queued for a long time.
 */
package unnamed;

public final class QueueWarningTask extends CallbackBase {
    public QueueWarningTask(TaskScheduler scheduler, CallbackHandle callbackhandle) {
        super(callbackhandle);
        this.scheduler = scheduler;
    }

    public final TaskScheduler scheduler;

    @Override
    public final void execute() {
        scheduler.service.getLogger().warning().log("Tasks have been queued for a long time");
    }
}
