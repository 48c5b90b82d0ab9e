/*
 * Runs one continuation step and routes its outcome to task. An exception thrown by the step is
 * handed to n on task's completion source, and a null result goes to onFailure. A returned ni3
 * gets task registered on it through c, b and a, all on the main executor.
 */
package unnamed;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

public final class TaskContinuationRunner implements Runnable {
    public final ni3 continuation;
    public final TaskSource task;

    public TaskContinuationRunner(TaskSource taskSource, ni3 task) {
        this.task = taskSource;
        this.continuation = task;
    }

    @Override
    public final void run() {
        ni3 innerTask;
        try {
            innerTask = (ni3) TaskSource.getRunner(this.task).a(this.continuation);
        } catch (RuntimeExecutionException err) {
            // A RuntimeExecutionException is unwrapped, so its Exception cause is passed on; a
            // cause that is not an Exception, null included, passes the wrapper itself.
            if (err.getCause() instanceof Exception) {
                TaskSource.getCompletionSource(this.task).n((Exception) err.getCause());
            } else {
                TaskSource.getCompletionSource(this.task).n(err);
            }
            return;
        } catch (Exception err2) {
            TaskSource.getCompletionSource(this.task).n(err2);
            return;
        }
        // A null result from the step is reported as a NullPointerException through onFailure.
        if (innerTask == null) {
            this.task.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        Executor mainExecutor = ExecutorHolder.mainExecutor;
        innerTask.c(mainExecutor, this.task);
        innerTask.b(mainExecutor, this.task);
        innerTask.a(mainExecutor, this.task);
    }
}
