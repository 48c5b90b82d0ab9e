/*
 * Drops the first skipCount values an upstream source emits and passes every later value, error
 * and completion through unchanged. subscribeActual wraps each downstream observer in its own
 * SkipFirstObserver, so every subscription keeps a separate countdown.
 */
package unnamed;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class SkipFirstObservable extends UpstreamObservable {
    public final long skipCount;

    public SkipFirstObservable(ValueSource source, long skipCount) {
        super(source);
        this.skipCount = skipCount;
    }

    @Override
    public void subscribeActual(ValueObserver valueObserver) {
        this.source.subscribe(new SkipFirstObserver(valueObserver, this.skipCount));
    }

    public static final class SkipFirstObserver implements ValueObserver, DisposableResource {
        public final ValueObserver downstream;
        public DisposableResource upstream;

        /**
         * remaining is per subscriber and counts down once for each skipped value.
         */
        public SkipFirstObserver(ValueObserver downstream, long remaining) {
            this.downstream = downstream;
            this.remaining = remaining;
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        public long remaining;

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }

        @Override
        public void onNext(Object value) {
            long left = this.remaining;
            // Example with a count of 2 and values a, b, c: a sets remaining to 1, b sets it to 0,
            // and only c is forwarded.
            if (left != 0) {
                this.remaining = left - 1;
            } else {
                this.downstream.onNext(value);
            }
        }

        @Override
        public void onSubscribe(DisposableResource disposable) {
            // Only the first subscription is accepted, and downstream receives this wrapper as its
            // handle, so its dispose calls reach the upstream.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }
        }
    }
}
