/*
 * Lazily takes leading elements from a wrapped sequence, pulling one element ahead only when
 * hasNext or next asks for it.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteredSequence implements Sequence {
    public final Sequence sequence;
    public final UnaryFunction predicate;

    /**
     * Creates a sequence that yields the elements of [sequence] as long as they match [predicate];
     * iteration ends at the first element that doesn't match.
     */
    public FilteredSequence(Sequence sequence, UnaryFunction predicate) {
        super();
        this.sequence = sequence;
        this.predicate = predicate;
    }

    public Iterator iterator() {
        return new Iterator() {
            public Object nextItem;
            public final Iterator iterator = sequence.iterator();
            // -1 means the next element has not been fetched yet, 1 means nextItem holds it, and 0
            // means iteration has ended.
            public int state = -1;

            public final void computeNext() {
                if (iterator.hasNext()) {
                    final Object item = iterator.next();

                    // Each element is tested exactly once, as it is pulled.
                    if ((boolean) predicate.invoke(item)) {
                        state = 1;
                        nextItem = item;
                        return;
                    }
                }

                // Once the state is 0, nothing calls computeNext again. With [1, 2, 5, 3] and x <
                // 4 the result is 1, 2, and the 3 after 5 is never seen.
                state = 0;
            }

            public boolean hasNext() {
                if (this.state == -1) {
                    computeNext();
                }

                return this.state == 1;
            }

            public Object next() {
                int state = this.state;
                if (state == -1) {
                    computeNext();
                }

                state = this.state;
                if (state == 0) {
                    throw new NoSuchElementException();
                } else {
                    final Object result = this.nextItem;
                    // Clearing the slot and returning to -1 makes the following call fetch a fresh
                    // element.
                    this.nextItem = (Object) null;
                    this.state = -1;

                    return result;
                }
            }

            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
