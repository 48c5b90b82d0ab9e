/*
 * Iterates all integers from one iterator, then all strings from another, wrapping each as a
 * TextValue; integers become their toString form.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ConcatStringIterator implements Iterator<TextValue> {

    public final Iterator<Integer> first;
    public final Iterator<String> second;

    /**
     * inputObject is not stored or used.
     */
    public ConcatStringIterator(ItemOwner inputObject, Iterator<Integer> objectIterator, Iterator<String> Iterator) {
        first = objectIterator;
        second = Iterator;
    }

    @Override
    public final boolean hasNext() {
        return first.hasNext() || second.hasNext();
    }

    @Override
    public final TextValue next() {
        // The second iterator is not touched until the first reports no more elements.
        if (first.hasNext()) {
            return new TextValue(first.next().toString());
        } else if (second.hasNext()) {
            return new TextValue(second.next());
        }
        throw new NoSuchElementException();
    }
}
