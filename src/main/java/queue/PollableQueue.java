package queue;

/**
 * A SimpleQueue whose poll is redeclared as an override, with nothing added.
 */
public abstract interface PollableQueue extends SimpleQueue {

    @Override
    Object poll();
}
