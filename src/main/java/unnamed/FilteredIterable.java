/*
 * Lazy sequence view that yields only the source elements whose predicate result equals
 * matchValue, so passing false keeps the rejected elements instead. Each iterator call takes a
 * fresh iterator of the wrapped sequence. Nothing is evaluated until hasNext or next is called,
 * and the predicate runs at most once per source element.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.functions.Function1;

public final class FilteredIterable implements Sequence {

    public final Sequence sequence;
    public final boolean matchValue;
    public final Function1 predicate;

    public FilteredIterable(Sequence sequence, boolean matchValue, Function1 predicate) {
        this.sequence = sequence;
        this.matchValue = matchValue;
        this.predicate = predicate;
    }

    public final class FilterIterator implements Iterator {
        public Object nextItem;
        public final Iterator source;
        /**
         * -1 means the next match is not yet computed, 1 means nextItem holds a match, and 0 means
         * the source is exhausted.
         */
        public int state = -1;

        public FilterIterator() {
            this.source = FilteredIterable.getSource(FilteredIterable.this).iterator();
        }

        public final void computeNext() {
            while (this.source.hasNext()) {
                Object next = this.source.next();
                // The predicate must return a Boolean. Its unboxed value is compared against
                // matchValue rather than simply tested for true.
                if (((Boolean) FilteredIterable.getPredicate(FilteredIterable.this).invoke(next)).booleanValue() == FilteredIterable.getMatchValue(FilteredIterable.this)) {
                    this.nextItem = next;
                    this.state = 1;
                    return;
                }
            }
            // Once set to 0, the state stays there, so later hasNext calls return false without
            // scanning the source again.
            this.state = 0;
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            if (this.state == -1) {
                computeNext();
            }
            return this.state == 1;
        }

        @Override // java.util.Iterator
        public Object next() {
            if (this.state == -1) {
                computeNext();
            }
            if (this.state != 0) {
                Object obj = this.nextItem;
                // Clearing the slot drops the reference to the returned element, and resetting to
                // -1 makes the next call search past it.
                this.nextItem = null;
                this.state = -1;
                return obj;
            }
            throw new NoSuchElementException();
        }

        @Override // java.util.Iterator
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public static final Function1 getPredicate(FilteredIterable filteredIterable) {
        return filteredIterable.predicate;
    }

    public static final boolean getMatchValue(FilteredIterable filteredIterable) {
        return filteredIterable.matchValue;
    }

    public static final Sequence getSource(FilteredIterable filteredIterable) {
        return filteredIterable.sequence;
    }

    @Override
    public Iterator iterator() {
        return new FilterIterator();
    }
}
