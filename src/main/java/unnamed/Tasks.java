/*
 * Static helpers around Task and TaskSource. awaitResult blocks on a latch that a completion
 * listener on the shared executor releases, and awaitUninterruptibly waits on a latch through
 * interrupts. callAsync runs a task-producing callable on an executor and forwards its outcome,
 * and continueWithBoth lets two tasks race to settle one new task.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class Tasks {

    /**
     * awaitResult's completion listeners run here rather than on the caller's thread, so waiting
     * even on the main thread cannot block the listener that releases the latch.
     */
    public static final ExecutorService executor = ExecutorFactory.create("awaitEvenIfOnMainThread task continuation executor");

    public static Object awaitResult(Task task)
        throws InterruptedException, TimeoutException {
        CountDownLatch latch = new CountDownLatch(1);
        task.addOnCompleteListenerOn(executor, task2 -> {
            latch.countDown();
            return null;
        });
        Looper mainLooper = Looper.getMainLooper();
        // wait a shorter time on the main thread
        if (mainLooper == Looper.myLooper()) {
            latch.await(3, TimeUnit.SECONDS);
        } else {
            latch.await(4, TimeUnit.SECONDS);
        }
        // A successful task returns its result; a task still running after the wait ends in
        // TimeoutException.
        if (task.isSuccessful()) {
            return task.getResult();
        }
        if (task.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        }
        if (task.isComplete()) {
            throw new IllegalStateException(task.getException());
        }
        throw new TimeoutException();
    }

    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutElapse, TimeUnit unit) {
        boolean interrupted = false;
        try {
            // The deadline is fixed once, so interrupts never extend the total wait: with a 5
            // second timeout and an interrupt after 2 seconds, the retry waits about 3 seconds
            // more.
            long remainingNanos = unit.toNanos(timeoutElapse);
            long end = System.nanoTime() + remainingNanos;

            while (true) {
                try {
                    // Returns true if the count reached zero in time; a remaining time of zero or
                    // less makes await return at once with the current state.
                    return latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    interrupted = true;
                    remainingNanos = end - System.nanoTime();
                }
            }
        } finally {
            // Interrupts are swallowed while waiting, but the flag is restored before returning so
            // callers still see that one happened.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static Task callAsync(Executor executor, Callable callable) {
        TaskSource taskCompletionSource = new TaskSource();
        // The callable runs on the executor and must return a Task; its outcome is copied to the
        // returned task, and any exception the callable throws, including a failed cast, fails
        // that task.
        executor.execute(() -> {
            try {
                Task task = (Task) callable.call();
                task.addOnCompleteListenerOn(executor, (task2) -> {
                    if (task2.isSuccessful()) {
                        taskCompletionSource.setResult(task2.getResult());
                    } else if (task2.getException() != null) {
                        taskCompletionSource.setException(task2.getException());
                    }
                    return null;
                });
            } catch (Exception e) {
                taskCompletionSource.setException(e);
            }
        });
        return taskCompletionSource.getTask();
    }

    /**
     * Both tasks feed one continuation that writes into the same source through the try setters,
     * so they race to settle the returned task.
     */
    public static Task continueWithBoth(Task t1, Task t2) {
        TaskSource taskCompletionSource = new TaskSource();
        ThrowingFunction continuation = task -> {
            if (task.isSuccessful()) {
                taskCompletionSource.trySetResult(task.getResult());
            } else if (task.getException() != null) {
                taskCompletionSource.trySetException(task.getException());
            }
            return null;
        };
        t1.addOnCompleteListener(continuation);
        t2.addOnCompleteListener(continuation);
        return taskCompletionSource.getTask();
    }

    /**
     * Same race as the overload above, but both listeners run on the given executor.
     */
    public static Task continueWithBoth(Executor executor, Task t1, Task t2) {
        TaskSource taskCompletionSource = new TaskSource();
        ThrowingFunction continuation = task -> {
            if (task.isSuccessful()) {
                taskCompletionSource.trySetResult(task.getResult());
            } else if (task.getException() != null) {
                taskCompletionSource.trySetException(task.getException());
            }
            return null;
        };
        t1.addOnCompleteListenerOn(executor, continuation);
        t2.addOnCompleteListenerOn(executor, continuation);
        return taskCompletionSource.getTask();
    }
}
