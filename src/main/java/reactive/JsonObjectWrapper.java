package reactive;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;

/**
 * The completion of a scope, as AutoDispose providers hand it out: it completes when the scope
 * ends.
 */
public final class JsonObjectWrapper extends Completable {
    public final CompletableSource source;

    public JsonObjectWrapper(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(observer);
    }
}
