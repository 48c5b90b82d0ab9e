/*
 * Declares four callbacks: a, which takes a b_2, plus onNext, onError and onComplete.
 */
package sc;

public interface a_2 {

    void a(b_2 subscription);

    void onComplete();

    void onError(Throwable throwable);

    void onNext(Object item);
}
