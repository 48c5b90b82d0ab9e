/*
 * Builds RxJava single, computation, I/O and new-thread schedulers, plus the trampoline, once when
 * the class loads, and hands them out through the RxJavaPlugins hooks. Each init call gets a
 * Supplier whose get() reads a static field of a nested holder class, so each scheduler is built
 * only when the hook first touches that holder. The accessor methods pass the stored scheduler
 * through the matching on...Scheduler hook on every call, so a handler installed later still takes
 * effect. The executor variant builds a fresh scheduler on each call.
 */
package a7;

import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Executor;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.functions.Supplier;

public abstract class a_2 {
    /**
     * Filled in the static block: a single, b computation, c I/O, d trampoline, e new-thread.
     */
    public static final Scheduler a;
    public static final Scheduler b;
    public static final Scheduler c;
    public static final Scheduler d;
    public static final Scheduler e;

    static {
        a = io.reactivex.rxjava3.plugins.RxJavaPlugins.initSingleScheduler(new a_2.h_2());
        b = io.reactivex.rxjava3.plugins.RxJavaPlugins.initComputationScheduler(new a_2.b_2());
        c = io.reactivex.rxjava3.plugins.RxJavaPlugins.initIoScheduler(new a_2.c_2());
        d = TrampolineScheduler.instance();
        e = io.reactivex.rxjava3.plugins.RxJavaPlugins.initNewThreadScheduler(new a_2.f_2());
    }

    public static final class b_2 implements Supplier {
        @Override
        public Scheduler get() {
            return a_2.a_3.a;
        }
    }

    /**
     * Holder for the computation scheduler; its field is created when this class is first loaded,
     * which b_2.get() triggers.
     */
    public abstract static class a_3 {
        public static final Scheduler a = new io.reactivex.rxjava3.internal.schedulers.ComputationScheduler();
    }

    public static final class c_2 implements Supplier {
        @Override
        public Scheduler get() {
            return a_2.d_2.a;
        }
    }

    public abstract static class d_2 {
        public static final Scheduler a = new io.reactivex.rxjava3.internal.schedulers.IoScheduler();
    }

    public static final class f_2 implements Supplier {
        @Override
        public Scheduler get() {
            return a_2.e_2.a;
        }
    }

    public abstract static class e_2 {
        public static final Scheduler a = new io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler();
    }

    public static final class h_2 implements Supplier {
        @Override
        public Scheduler get() {
            return a_2.g_2.a;
        }
    }

    public abstract static class g_2 {
        public static final Scheduler a = new io.reactivex.rxjava3.internal.schedulers.SingleScheduler();
    }

    public static Scheduler a() {
        return io.reactivex.rxjava3.plugins.RxJavaPlugins.onComputationScheduler(a_2.b);
    }

    public static Scheduler b(Executor executor) {
        // The two false flags turn off interruptible workers and fair task ordering; each call
        // wraps the given executor in a new scheduler.
        return new ExecutorScheduler(executor, false, false);
    }

    public static Scheduler c() {
        return io.reactivex.rxjava3.plugins.RxJavaPlugins.onIoScheduler(a_2.c);
    }

    public static Scheduler d() {
        return io.reactivex.rxjava3.plugins.RxJavaPlugins.onSingleScheduler(a_2.a);
    }
}
