package queue;

/**
 * Minimal queue contract: offer, poll, an emptiness check and clear.
 */
public abstract interface SimpleQueue {

    boolean offer(Object obj);

    Object poll();

    boolean isEmpty();

    void clear();
}
