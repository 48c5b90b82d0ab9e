package unnamed;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleConverter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * A Single under the names the screens of unnamed/ give it: work made from a value or a call
 * (fromCallable, run, runAsync, supply, create, fromSupplier, just), run on one scheduler (runOn),
 * delivered on another (deliverOn) and bound to a scope (bindTo, an AutoDispose converter). Every
 * other operator is RxJava's own.
 */
public final class AsyncRunner<T> extends Single<T> {
    public final Single<T> source;

    public AsyncRunner(Single<T> source) {
        this.source = source;
    }

    public static <T> AsyncRunner<T> fromCallable(Callable<? extends T> callable) {
        return new AsyncRunner<>(Single.fromCallable(callable));
    }

    public static <T> AsyncRunner<T> fromSupplier(Supplier<? extends T> supplier) {
        return new AsyncRunner<>(Single.fromSupplier(supplier));
    }

    public static <T> AsyncRunner<T> just(T item) {
        return new AsyncRunner<>(Single.just(item));
    }

    public static <T> AsyncRunner<T> create(Callable<? extends T> callable) {
        return fromCallable(callable);
    }

    public static <T> AsyncRunner<T> run(Callable<? extends T> callable) {
        return fromCallable(callable);
    }

    public static <T> AsyncRunner<T> runAsync(Callable<? extends T> callable) {
        return fromCallable(callable);
    }

    public static <T> AsyncRunner<T> supply(Callable<? extends T> callable) {
        return fromCallable(callable);
    }

    public AsyncRunner<T> runOn(Scheduler scheduler) {
        return new AsyncRunner<>(source.subscribeOn(scheduler));
    }

    public AsyncRunner<T> deliverOn(Scheduler scheduler) {
        return new AsyncRunner<>(source.observeOn(scheduler));
    }

    public <R> R bindTo(SingleConverter<T, ? extends R> converter) {
        return to(converter);
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }
}
