/*
 * Read-only forward iterator over an object array, with the index of the next element kept in
 * position, which starts at 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that is created over an array. This iterator does not support modification,
 * all {@code Iterator.remove} calls will result in an
 * {@code UnsupportedOperationException}.
 */
public final class ArrayIterator implements Iterator {
    public final Object[] array;
    public int position;

    /**
     * Creates a new iterator that works over the given array. The iterator can only iterate over
     * arrays with {@code non-primitive} component types.
     *
     * @param array The array over which to create the iterator
     */
    public ArrayIterator(Object[] array) {
        // Dereferencing the array makes a null argument throw NullPointerException at
        // construction.
        array.getClass();
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return position < array.length;
    }

    @Override
    public Object next() {
        try {
            // Example with length 2: on the third call, index 2 throws after position has become
            // 3. The catch restores position to 2, so hasNext stays false and later calls fail the
            // same way.
            return array[position++];
        } catch (ArrayIndexOutOfBoundsException e) {
            position--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
