/*
 * Runs a Runnable repeatedly on an ExecutorService until disposed: call runs the task and then
 * submits itself again, storing the new Future. Both Future slots follow one rule through
 * SENTINEL. dispose swaps SENTINEL into both and cancels what was there, and any Future set
 * afterward is cancelled at once instead of stored.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.rxjava3.disposables.Disposable;

public final class CancellableFutureTask implements Callable, Disposable {
    // marks a slot as disposed
    public static final FutureTask SENTINEL = new FutureTask(Runnables.NO_OP, null);
    public final AtomicReference interruptFuture;
    public final Runnable task;
    public final ExecutorService executor;
    public final AtomicReference runnerFuture;
    public Thread runner;

    public CancellableFutureTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.runnerFuture = new AtomicReference();
        this.interruptFuture = new AtomicReference();
        this.executor = executor;
    }

    @Override
    public Void call() {
        // runner marks the thread inside task.run. Cancellation interrupts only when the
        // cancelling thread is a different one, so disposing from within the task does not
        // interrupt it.
        runner = Thread.currentThread();
        try {
            task.run();
            runner = null;
            setInterruptFuture(executor.submit(this));
            return null;
        } catch (Throwable e) {
            runner = null;
            ErrorHooks.onError(e);
            throw e;
        }
    }

    public void setRunnerFuture(Future future) {
        Future current;
        do {
            current = (Future) runnerFuture.get();
            // The compare-and-set loop retries when another thread changed the slot between the
            // get and the set, so a dispose racing with this call cannot leave an uncancelled
            // Future stored.
            if (current == SENTINEL) {
                future.cancel(runner != Thread.currentThread());
                return;
            }
        } while (!runnerFuture.compareAndSet(current, future));
    }

    public void setInterruptFuture(Future future) {
        Future current;
        do {
            current = (Future) interruptFuture.get();
            if (current == SENTINEL) {
                future.cancel(runner != Thread.currentThread());
                return;
            }
        } while (!interruptFuture.compareAndSet(current, future));
    }

    @Override
    public void dispose() {
        Future f = (Future) runnerFuture.getAndSet(SENTINEL);
        if (f != null && f != SENTINEL) {
            f.cancel(runner != Thread.currentThread());
        }
        Future f2 = (Future) interruptFuture.getAndSet(SENTINEL);
        if (f2 != null && f2 != SENTINEL) {
            f2.cancel(runner != Thread.currentThread());
        }
    }

    @Override
    public boolean isDisposed() {
        // Checks only the runner slot; dispose fills both slots at once.
        return runnerFuture.get() == SENTINEL;
    }
}
