/*
 * Subscription contract: combine takes success and error consumers, convert only success.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public interface CombinerConverter {
    public Disposable combine(Consumer onSuccess, Consumer onError);

    public Disposable convert(Consumer onSuccess);
}
