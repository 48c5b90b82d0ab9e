/*
 * Completes one TaskResult once a fixed number of underlying tasks have each reported success,
 * failure or cancellation. Every callback updates the counters under lock and then checks whether
 * all tasks have reported. A failure outranks a cancellation, which outranks success.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public final class PartialTasksCombiner implements CompletionListener {
    public int cancelCount;
    public boolean cancelled;
    public Exception exception;
    public int failureCount;
    public final Object lock;
    public int successCount;
    public final int totalTasks;
    public final TaskResult taskCompletionSource;

    public PartialTasksCombiner(int i, TaskResult taskResult) {
        this.totalTasks = i;
        this.taskCompletionSource = taskResult;
        this.lock = new Object();
    }

    private final void checkCompletion() {
        // Equality means completion fires exactly once, on the report that reaches totalTasks.
        // With totalTasks 0, no report ever completes it.
        if (this.successCount + this.failureCount + this.cancelCount == this.totalTasks) {
            Exception exc = this.exception;
            if (exc != null) {
                TaskResult taskResult = this.taskCompletionSource;
                int i = this.failureCount;
                // Only the last failure is kept as the cause, so with 2 of 5 failing the message
                // reads "2 out of 5 underlying tasks failed".
                taskResult.setException(new ExecutionException(i + " out of " + this.totalTasks + " underlying tasks failed", exc));
            } else if (this.cancelled) {
                this.taskCompletionSource.setCanceled();
            } else {
                this.taskCompletionSource.setResult(null);
            }
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (this.lock) {
            this.cancelCount++;
            this.cancelled = true;
            checkCompletion();
        }
    }

    @Override
    public final void onFailure(Exception exc) {
        synchronized (this.lock) {
            this.failureCount++;
            this.exception = exc;
            checkCompletion();
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        synchronized (this.lock) {
            this.successCount++;
            checkCompletion();
        }
    }
}
