/*
 * Single-value operator that runs a side-effect consumer on each success before passing the value
 * on. Subscribing wraps the downstream observer and subscribes the wrapper to the source.
 * Subscription and errors pass straight through, while a consumer that throws turns the success
 * into an error.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Consumer;

public final class SuccessConsumerSingle extends AsyncRunner {

    public final SingleSource source;
    public final Consumer consumer;

    public SuccessConsumerSingle(final SingleSource source, final Consumer consumer) {
        this.source = source;
        this.consumer = consumer;
    }

    @Override
    public void subscribeActual(final ResultObserver observer) {
        this.source.subscribe(new DoOnSuccessObserver(observer));
    }

    public final class DoOnSuccessObserver implements ResultObserver {

        public final ResultObserver downstream;

        public DoOnSuccessObserver(final ResultObserver observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(final Disposable disposable) {
            this.downstream.onSubscribe(disposable);
        }

        @Override
        public void onSuccess(final Object t) {
            try {
                consumer.accept(t);
            } catch (final Throwable ex) {
                // Fatal throwables are handed to ErrorHandler.throwIfFatal first; any other
                // failure goes downstream as an error in place of the value.
                ErrorHandler.throwIfFatal(ex);
                onError(ex);
                // Returning here keeps the downstream from receiving both an error and a success.
                return;
            }

            this.downstream.onSuccess(t);
        }

        @Override
        public void onError(final Throwable error) {
            this.downstream.onError(error);
        }
    }
}
