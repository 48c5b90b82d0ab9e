package subjects;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import reactive.EventStream;

/**
 * Holds the latest value and replays it to each new subscriber, then every later one (a
 * BehaviorSubject).
 */
public final class CancellableTask<T> {
    public final BehaviorSubject<T> subject;

    public CancellableTask(BehaviorSubject<T> subject) {
        this.subject = subject;
    }

    public static <T> CancellableTask<T> withValue(T value) {
        return new CancellableTask<>(BehaviorSubject.createDefault(value));
    }

    public void onNext(T value) {
        subject.onNext(value);
    }

    public T getValue() {
        return subject.getValue();
    }

    public EventStream<T> asStream() {
        return new EventStream<>(subject);
    }
}
