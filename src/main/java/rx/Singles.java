package rx;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Single;

public final class Singles {
    private Singles() {
    }

    public static <T> Single<T> fromCallable(Callable<? extends T> callable) {
        return Single.fromCallable(callable);
    }
}
