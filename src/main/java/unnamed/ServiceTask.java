/*
 * Runnable base class for work done through a ServiceConnector. It records the owner's clock time
 * and elapsed time at construction. run either skips execute when the owner is disabled, or runs
 * it and routes any exception to the owner's error handler.
 */
package unnamed;

import android.os.RemoteException;

public abstract class ServiceTask implements Runnable {
    public final ServiceConnector owner;
    public final long startTime;
    public final long startRealtime;
    public final boolean reportErrors;

    public ServiceTask(ServiceConnector owner, boolean reportErrors) {
        this.owner = owner;
        this.startTime = owner.clock.currentTime();
        this.startRealtime = owner.clock.elapsedTime();
        this.reportErrors = reportErrors;
    }


    public abstract void execute() throws RemoteException;

    public void onComplete() {
    }

    @Override
    public final void run() {
        // onComplete runs when the task is skipped or fails, but not after execute succeeds, so
        // subclasses handle their own success path.
        if(ServiceConnector.isDisabled(owner)){
            onComplete();
        }
        else{
            try{
                execute();
            } catch (Exception e) {
                // reportErrors from the constructor is passed through, while the false argument is
                // the same for every task.
                ServiceConnector.onTaskError(owner, e, false, reportErrors);
                onComplete();
            }
        }
    }


}
