/*
 * Lazy view of another ItemSequence that yields at most count items. The constructor checks the
 * arguments. take narrows the limit without stacking wrappers. Each iterator copies count once and
 * counts down from it while drawing items from a fresh iterator of the wrapped sequence. Items
 * cannot be removed.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LimitedSequence implements ItemSequence, ReadOnlyMarker {
    public final ItemSequence sequence;
    public final int count;

    public LimitedSequence(ItemSequence sequence, int count) {

        // Rejects a null sequence before any field is assigned.
        if (sequence == null) throw new NullPointerException();
        this.sequence = sequence;
        this.count = count;

        // A negative count is rejected after the fields are set, so the half-built object is never
        // returned.
        if (count < 0) {
            StringBuilder msg = new StringBuilder();
            msg.append("count must be non-negative, but was ");
            msg.append(count);
            msg.append('.');
            throw new IllegalArgumentException(msg.toString());
        }
    }

    public static final int getCount(LimitedSequence limitedSequence) {
        return limitedSequence.count;
    }

    public static final ItemSequence getSequence(LimitedSequence limitedSequence) {
        return limitedSequence.sequence;
    }

    @Override
    public ItemSequence take(int n) {
        // A limit equal to or above the current one returns this object; a smaller one wraps the
        // same inner sequence, so take(5).take(3) makes one wrapper with count 3, not two. A
        // negative n fails in the constructor.
        return n >= this.count ? this : new LimitedSequence(this.sequence, n);
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {

            private int left;
            private final Iterator iterator;

            {
                // Each iterator takes its own budget from count, so separate iterations do not
                // share progress.
                this.left = LimitedSequence.getCount(LimitedSequence.this);
                this.iterator = LimitedSequence.getSequence(LimitedSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {

                // Ends at whichever comes first: the budget runs out or the inner sequence runs
                // out.
                return (this.left > 0) && this.iterator.hasNext();
            }

            @Override
            public Object next() {

                // Once the budget is spent, this throws even if the inner sequence has more items.
                if (this.left == 0) {
                    throw new NoSuchElementException();
                }

                this.left--;
                return this.iterator.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
