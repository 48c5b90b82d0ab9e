/*
 * Callback interface for subscription, a success value, completion and errors.
 */
package unnamed;

public interface zw1 {
    void onComplete();

    void onError(Throwable th);

    void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable);

    void onSuccess(Object value);
}
