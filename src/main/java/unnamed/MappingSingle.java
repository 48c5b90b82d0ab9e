/*
 * Turns a single-result source into one whose success value is first passed through a ValueMapper.
 * Each subscription wraps the downstream ResultObserver in a MapperSingleObserver, which forwards
 * subscription handles and errors unchanged and maps only the success value.
 */
package unnamed;

import java.util.Objects;

public final class MappingSingle extends AsyncRunner {
    public final ResultSource source;
    public final ValueMapper mapper;

    public MappingSingle(ResultSource source, ValueMapper mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override // unnamed.AsyncRunner
    public void observeMessages(ResultObserver observer) {
        this.source.subscribe(new MapperSingleObserver(observer, this.mapper));
    }

    public static final class MapperSingleObserver implements ResultObserver {
        public final ResultObserver downstream;
        public final ValueMapper mapper;

        public MapperSingleObserver(ResultObserver downstream, ValueMapper mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override // unnamed.ResultObserver
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }

        @Override // unnamed.ResultObserver
        public void onSubscribe(DisposableResource disposable) {
            this.downstream.onSubscribe(disposable);
        }

        @Override // unnamed.ResultObserver
        public void onSuccess(Object value) {
            Object result;
            try {
                result = this.mapper.apply(value);
                // A null mapping result becomes a NullPointerException here, so downstream
                // receives an error rather than a null value.
                Objects.requireNonNull(result, "The mapper function returned a null value.");
            } catch (Throwable th) {
                // Fatal throwables go to ErrorHandler.throwIfFatal first; the rest reach
                // downstream through onError, and onSuccess is then skipped.
                ErrorHandler.throwIfFatal(th);
                onError(th);
                return;
            }
            this.downstream.onSuccess(result);
        }
    }
}
