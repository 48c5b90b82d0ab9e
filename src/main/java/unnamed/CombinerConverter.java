/*
 * Subscription contract: combine takes success and error consumers, convert only success.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

public interface CombinerConverter {
    public Disposable combine(ErrorConsumer onSuccess, ErrorConsumer onError);

    public Disposable convert(ErrorConsumer onSuccess);
}
