/*
 * Lets optional, globally settable hooks replace schedulers. initScheduler takes a Callable that
 * yields a scheduler, and either calls it directly or hands it to initSchedulerHook. onScheduler
 * passes an existing scheduler through ioSchedulerHook when one is set. Any Throwable from a hook
 * or callable goes to ExceptionWrapper.wrap, and the result is thrown.
 */
package app.scheduler2;

import java.util.concurrent.Callable;

import app.errors.ExceptionWrapper;
import app.functional.Function;
import app.reactive.Scheduler;

public abstract class SchedulerPlugins {
    /**
     * Both hooks are volatile and read once into a local, so a hook cleared concurrently cannot
     * pass the null check and then be null at the call.
     */
    public static volatile Function initSchedulerHook;
    public static volatile Function ioSchedulerHook;

    public static Object applyHook(Function f, Object t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    public static Scheduler applyCallableHook(Function callableFactory, Callable callable) {
        Scheduler result = (Scheduler) applyHook(callableFactory, callable);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    public static Scheduler callCallable(Callable callable) {
        try {
            Scheduler result = (Scheduler) callable.call();
            // The null check sits inside the try, so its NullPointerException also goes through
            // ExceptionWrapper.wrap.
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }

    public static Scheduler initScheduler(Callable scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function f = initSchedulerHook;
        if (f == null) {
            return callCallable(scheduler);
        }
        return applyCallableHook(f, scheduler);
    }

    public static Scheduler onScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function f = ioSchedulerHook;
        if (f == null) {
            return scheduler;
        }
        return (Scheduler) applyHook(f, scheduler);
    }
}
