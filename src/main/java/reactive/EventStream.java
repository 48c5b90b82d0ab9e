package reactive;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;

/**
 * An Observable that passes on what its source emits, hiding the source's own type (a subject
 * handed out as an EventStream cannot be fed through it).
 */
public final class EventStream<T> extends Observable<T> {
    public final ObservableSource<T> source;

    public EventStream(ObservableSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(observer);
    }
}
