package app.rx;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * Single factories under the names callers use: each runs its work on subscription and emits the
 * one result (a null result fails the Single).
 */
public final class Observables {
    private Observables() {
    }

    public static <T> Single<T> fromCallable(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }

    public static <T> Single<T> defer(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }

    public static <T> Single<T> fromSupplier(Supplier<? extends T> supplier) {
        return Single.fromSupplier(supplier);
    }

    public static <T> Single<T> just(T item) {
        return Single.just(item);
    }
}
