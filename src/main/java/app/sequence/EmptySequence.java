/*
 * Shared stateless KeyIterable whose consumerAt returns the same INSTANCE for every index and
 * whose iterator is one shared EmptyIterators object.
 */
package app.sequence;

import app.collect.EmptyIterators;

import java.util.Iterator;

public final class EmptySequence implements KeyIterable, ConsumerProvider {

    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public EmptySequence consumerAt(int index) {
        return INSTANCE;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterators.EMPTY_ITERATOR;
    }
}
