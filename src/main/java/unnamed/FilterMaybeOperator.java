/*
 * Maybe operator that passes a success value downstream only when the predicate accepts it; a
 * rejected value becomes plain completion. Completion and errors from the source pass straight
 * through. Each subscription wraps the downstream observer in a FilterObserver, which is also the
 * Disposable handed downstream.
 */
package unnamed;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;

public final class FilterMaybeOperator extends AbstractMaybeWithUpstream {
    public final Predicate predicate;

    public static final class FilterObserver implements MaybeObserver, Disposable {
        public final MaybeObserver downstream;
        public final Predicate predicate;
        public Disposable upstream;

        public FilterObserver(MaybeObserver maybeObserver, Predicate predicate) {
            this.downstream = maybeObserver;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            Disposable disposable = this.upstream;
            // The field is switched to DISPOSED before disposing, so isDisposed reports true from
            // then on.
            this.upstream = DisposableHelper.DISPOSED;
            disposable.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable th) {
            this.downstream.onError(th);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // validate rejects a second subscription while one is already held, so upstream is
            // assigned only once.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(Object t) {
            boolean test;
            try {
                test = this.predicate.test(t);
            } catch (Throwable th) {
                // throwIfFatal rethrows fatal throwables. Any other predicate failure is sent as
                // onError instead of a value.
                ErrorHandler.throwIfFatal(th);
                this.downstream.onError(th);
                return;
            }
            if (test) {
                this.downstream.onSuccess(t);
            } else {
                // Example: with the predicate x > 0, a success of 5 is forwarded and a success of
                // 0 becomes onComplete.
                this.downstream.onComplete();
            }
        }
    }

    public FilterMaybeOperator(MaybeSource source, Predicate predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(MaybeObserver maybeObserver) {
        this.source.subscribe(new FilterObserver(maybeObserver, this.predicate));
    }
}
