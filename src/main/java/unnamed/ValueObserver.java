package unnamed;

public interface ValueObserver {
    void onSubscribe(Disposable disposable);

    void onNext(Object item);

    void onError(Throwable error);

    void onComplete();
}
