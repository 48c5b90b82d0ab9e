/*
 * Callbacks for a subscription handle, each item, an error and completion.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface ValueObserver {
    void onSubscribe(Disposable disposable);

    void onNext(Object item);

    void onError(Throwable error);

    void onComplete();
}
