package reactive;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Single;

public final class SingleTask {
    private SingleTask() {
    }

    public static <T> Single<T> fromCallable(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
