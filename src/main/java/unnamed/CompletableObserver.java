/*
 * Callbacks for a subscription handle, completion or an error.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface CompletableObserver {
    void onSubscribe(Disposable disposable);

    void onComplete();

    void onError(Throwable error);
}
