/*
 * Implements a map step for a Maybe-style stream. subscribeActual wraps the downstream observer in
 * a MapObserver and subscribes it to the source through onTabEvent. The MapObserver forwards
 * subscription, error and completion unchanged, applies the mapper only to a success value, and
 * routes disposal to the upstream Disposable it stored.
 */
package unnamed;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.Objects;

public final class MaybeMapOperator extends DelegatingBase {

    public final MoveCallback mapper;

    public MaybeMapOperator(TabEventCallback source, MoveCallback mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(MaybeObserver observer) {
        delegate.onTabEvent(new MaybeMapOperator.MapObserver(observer, this.mapper));
    }

    public static final class MapObserver implements MaybeObserver, Disposable {

        public final MaybeObserver downstream;

        public MapObserver(MaybeObserver actual, MoveCallback mapper) {
            downstream = actual;
            this.mapper = mapper;
        }

        public final MoveCallback mapper;
        public Disposable upstream;

        @Override
        public void onSubscribe(Disposable disposable) {
            // validate accepts only the first Disposable; a later one is disposed instead of
            // replacing upstream. The downstream receives this wrapper so that its disposal flows
            // back through dispose.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.downstream.onSubscribe(this);
            }

        }

        @Override
        public void onSuccess(Object value) {
            Object v;
            try {
                v = this.mapper.apply(value);
                // A null mapping result is turned into an error inside the try, so it takes the
                // same onError path as a mapper exception instead of reaching onSuccess.
                Objects.requireNonNull(v, "The mapper returned a null item");
            } catch (Throwable error) {
                // ErrorHandler.handle sees the error before it is passed on, and the early return
                // ensures that downstream never gets both onError and onSuccess.
                ErrorHandler.handle(error);
                this.downstream.onError(error);
                return;
            }

            this.downstream.onSuccess(v);
        }

        @Override
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void dispose() {
            Disposable current = this.upstream;
            // upstream is marked DISPOSED before the old Disposable is disposed, so isDisposed
            // reports true from then on. It must not be called before onSubscribe, when upstream
            // is still null.
            this.upstream = DisposableHelper.DISPOSED;
            current.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }
    }
}
