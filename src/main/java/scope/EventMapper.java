package scope;

import autodispose2.lifecycle.CorrespondingEventsFunction;

/**
 * Maps the event a subscription starts in to the event that ends it.
 */
public interface EventMapper<E> extends CorrespondingEventsFunction<E> {
}
