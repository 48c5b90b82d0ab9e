package a7;

import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;
import io.reactivex.rxjava3.internal.schedulers.i_2;

import java.util.concurrent.Executor;

import r6.p_2;

import app.functional.j_2;

/**
 * Holds the schedulers that the view model passes to k(...) through c(). Fields a–e are set once,
 * when the class is first used.
 */
public abstract class a_2 {
    public static final p_2 a;
    public static final p_2 b;
    public static final p_2 c;
    public static final p_2 d;
    public static final p_2 e;

    static {
        a = z6.a_2.h(new a_2.h_2());
        b = z6.a_2.e(new a_2.b_2());
        c = z6.a_2.f(new a_2.c_2());
        d = i_2.g();
        e = z6.a_2.g(new a_2.f_2());
    }

    /**
     * Each supplier reads a nested holder class. The JVM initializes that holder only on the first
     * get(), so the instance is built on first request and then shared.
     */
    public static final class b_2 implements j_2 {
        @Override
        public p_2 get() {
            return a_2.a_3.a;
        }
    }

    public abstract static class a_3 {
        public static final p_2 a = new io.reactivex.rxjava3.internal.schedulers.a_2();
    }

    public static final class c_2 implements j_2 {
        @Override
        public p_2 get() {
            return a_2.d_2.a;
        }
    }

    public abstract static class d_2 {
        public static final p_2 a = new io.reactivex.rxjava3.internal.schedulers.d_2();
    }

    public static final class f_2 implements j_2 {
        @Override
        public p_2 get() {
            return a_2.e_2.a;
        }
    }

    public abstract static class e_2 {
        public static final p_2 a = new io.reactivex.rxjava3.internal.schedulers.e_2();
    }

    public static final class h_2 implements j_2 {
        @Override
        public p_2 get() {
            return a_2.g_2.a;
        }
    }

    public abstract static class g_2 {
        public static final p_2 a = new io.reactivex.rxjava3.internal.schedulers.h_2();
    }

    public static p_2 a() {
        return z6.a_2.n(a_2.b);
    }

    /**
     * Builds a new scheduler for each call. Unlike the other accessors, nothing is cached.
     */
    public static p_2 b(Executor executor) {
        return new ExecutorScheduler(executor, false, false);
    }

    public static p_2 c() {
        return z6.a_2.p(a_2.c);
    }

    public static p_2 d() {
        return z6.a_2.r(a_2.a);
    }
}
