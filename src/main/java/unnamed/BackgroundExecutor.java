/*
 * Runs submitted Callables on the given executor by chaining each one onto lastTask under a lock,
 * so every new task is built on the one submitted before it. Callers get the task itself, while
 * lastTask keeps a version whose result is discarded.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class BackgroundExecutor {
    public final Executor executor;
    public ni3 lastTask = Tasks2.forResult((Object)null);
    public final Object lock = new Object();
    public final ThreadLocal backgroundFlag = new ThreadLocal();

    public BackgroundExecutor(Executor executor) {
        this.executor = executor;
        // The flag is set only on the thread that runs this first runnable, so
        // isOnBackgroundThread is true there and false on any other thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.this.backgroundFlag.set(true);
            }
        });
    }

    public void assertOnBackgroundThread() {
        if (!this.isOnBackgroundThread()) {
            Exceptions.fail("Not running on background worker thread as intended.");
        }

    }

    public Executor getExecutor() {
        return this.executor;
    }

    public final ni3 discardResult(ni3 task) {
        return task.e(this.executor, new ThrowingFunction() {
            @Override
            public Void apply(ni3 task) {
                return null;
            }
        });
    }

    public final boolean isOnBackgroundThread() {
        return Boolean.TRUE.equals(this.backgroundFlag.get());
    }

    public final ThrowingFunction wrapCallable(final Callable callable) {
        return new ThrowingFunction() {
            @Override
            public Object apply(ni3 task) throws Exception {
                return callable.call();
            }
        };
    }

    public ni3 submit(Callable callable) {
        synchronized (this.lock) {
            // Building the task and replacing lastTask inside the lock keeps two concurrent
            // submissions from chaining onto the same predecessor.
            ni3 task = this.lastTask.e(this.executor, this.wrapCallable(callable));
            this.lastTask = this.discardResult(task);
            return task;
        }
    }

    public ni3 submitOnSuccess(Callable callable) {
        synchronized (this.lock) {
            // Same as submit except for the chaining call used on lastTask.
            ni3 task = this.lastTask.f(this.executor, this.wrapCallable(callable));
            this.lastTask = this.discardResult(task);
            return task;
        }
    }
}
