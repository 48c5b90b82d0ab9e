/*
 * Callback trio for one asynchronous result: subscription, success value or error.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface ResultObserver {
    void onError(Throwable th);

    void onSubscribe(Disposable disposable);

    void onSuccess(Object obj);
}
