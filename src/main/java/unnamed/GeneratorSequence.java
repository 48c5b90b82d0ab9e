/*
 * A lazy sequence: the first element comes from initial.invoke(), each later one from
 * transform.invoke(previous), and the first null ends it. Each call to iterator() builds a fresh
 * iterator with its own state. Iterating twice therefore calls initial again and repeats the whole
 * chain. A value is computed only when hasNext or next asks for one.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class GeneratorSequence implements Sequence {
    public final Invokable initial;
    public final Transform transform;

    public static final Invokable initialOf(GeneratorSequence sequence) {
        return sequence.initial;
    }

    public static final Transform transformOf(GeneratorSequence sequence) {
        return sequence.transform;
    }

    public GeneratorSequence(final Invokable initial, final Transform transform) {
        // getClass() on each argument throws NullPointerException here for a null, so the failure
        // surfaces at construction rather than on first iteration.
        initial.getClass();
        transform.getClass();
        this.initial = initial;
        this.transform = transform;
    }

    @Override
    public Iterator iterator() {
        return (Iterator) (new Iterator() {
            // -2: nothing computed yet, -1: next value pending, 0: finished, 1: value ready
            public int state = -2;
            public Object current;

            public final void computeNext() {
                Object nextValue;
                if (this.state == -2) {
                    nextValue = GeneratorSequence.initialOf(GeneratorSequence.this).invoke();
                } else {
                    Transform step = GeneratorSequence.transformOf(GeneratorSequence.this);
                    Object previous = this.current;
                    previous.getClass();
                    nextValue = step.invoke(previous);
                }

                this.current = nextValue;
                // A null result ends the sequence and is never handed out as an element. Once
                // state is 0, no further call computes anything.
                this.state = this.current == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                // A negative state means a value is owed. hasNext computes it at most once, so
                // repeated hasNext calls without next do not advance the sequence.
                if (this.state < 0) {
                    this.computeNext();
                }

                return this.state == 1;
            }

            @Override
            public Object next() {
                Object result;
                if (this.state < 0) {
                    this.computeNext();
                }

                if (this.state == 0) {
                    throw new NoSuchElementException();
                } else {
                    result = this.current;
                    result.getClass();
                    // Setting -1 marks the element as consumed, so the next request applies
                    // transform to it. Example: initial 1 and a transform that maps x to x+1 while
                    // x < 3, else null, yield 1, 2, 3 and then end.
                    this.state = -1;
                    return result;
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        });
    }
}
