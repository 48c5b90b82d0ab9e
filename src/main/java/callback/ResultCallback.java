package callback;

/**
 * Receives the outcome of one asynchronous call: its result, or the error that ended it.
 */
public interface ResultCallback<T, E extends Throwable> {
    void onResult(T result);

    void onError(E error);
}
