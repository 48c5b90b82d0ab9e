/*
 * Runs submitted callables one after another on the given executor by chaining each onto the task
 * from the previous submission. Both submit methods wrap the callable with toContinuation and
 * chain it onto lastTask. Then, under the lock, they store a follow-up that drops the result as
 * the new lastTask. A thread-local flag set by the constructor's runnable lets callers check that
 * they are on the worker thread.
 */
package crashreport;

import h2.a_2;
import h2.f_2;
import h2.i_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class BackgroundTaskRunner {
    public final Executor executor;
    public f_2 lastTask = i_2.e(null);

    public final Object lock = new Object();
    public final ThreadLocal backgroundFlag = new ThreadLocal();

    public BackgroundTaskRunner(Executor executor) {
        this.executor = executor;
        // Only the executor thread that runs this runnable gets the flag; assertBackgroundThread
        // throws on every other thread.
        executor.execute(new Runnable() {
            @Override
            public void run()
            {
                BackgroundTaskRunner.getBackgroundFlag(BackgroundTaskRunner.this).set(Boolean.TRUE);
            }
        });
    }

    public static ThreadLocal getBackgroundFlag(BackgroundTaskRunner runner) {
        return runner.backgroundFlag;
    }

    public final a_2 toContinuation(Callable callable) {
        return new a_2() {
            @Override
            public Object a(f_2 task) throws Exception {
                return callable.call();
            }
        };
    }

    public final boolean isBackgroundThread() {
        return Boolean.TRUE.equals(this.backgroundFlag.get());
    }

    public final f_2 suppressResult(f_2 task) {
        return task.e(this.executor, new a_2() {
            @Override
            public Void a(f_2 previous) {
                return null;
            }
        });
    }

    public void assertBackgroundThread() {
        if (isBackgroundThread()) {
            return;
        }
        throw new IllegalStateException("Not running on background worker thread as intended.");
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public f_2 submitCall(Callable callable) {
        // The lock keeps two concurrent submissions from chaining onto the same predecessor, which
        // would drop one of them from the chain.
        synchronized (this.lock) {
            f_2 task = this.lastTask.e(this.executor, this.toContinuation(callable));
            this.lastTask = this.suppressResult(task);
            return task;
        }
    }

    public f_2 submitCallWithTask(Callable callable) {
        synchronized (this.lock) {
            f_2 task = this.lastTask.f(this.executor, this.toContinuation(callable));
            this.lastTask = this.suppressResult(task);
            return task;
        }
    }
}
