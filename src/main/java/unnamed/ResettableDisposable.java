/*
 * Emitter holding a Disposable or Cancellable that reports disposal and offers a serialized form.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface ResettableDisposable extends Emitter {
    boolean isDisposed();

    ResettableDisposable serialize();

    void setCancellable(Cancellable cancellable);

    void setDisposable(Disposable disposable);
}
