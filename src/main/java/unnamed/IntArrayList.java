/*
 * A list of primitive ints backed by an array, where count marks how many leading slots are live
 * and the rest are spare capacity. Object methods box and unbox through Integer, while getInt and
 * addInt work on raw ints. Mutators call ensureMutable from the base class before changing
 * anything.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

public final class IntArrayList extends AbstractProtoList implements RandomAccess, ProtoList, ProtoCollection {

    /**
     * Shared by empty() and built with mutable set to false.
     */
    public static final IntArrayList EMPTY = new IntArrayList(new int[0], 0, false);

    public int[] elements;
    public int count;

    public static IntArrayList empty() {
        return EMPTY;
    }

    public IntArrayList(int[] elements, int count, boolean mutable) {
        super(mutable);
        this.elements = elements;
        this.count = count;
    }

    /**
     * The cast runs before ensureMutable, so a null element fails with NullPointerException and a
     * non-Integer with ClassCastException even on an immutable list. An index equal to count
     * appends.
     */
    @Override
    public void add(int index, Object element) {
        int value = (Integer) element;
        ensureMutable();

        if (index < 0 || index > count) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }

        if (count < elements.length) {
            // Shift everything over to make room
            System.arraycopy(elements, index, elements, index + 1, count - index);
        } else {
            // Resize to 1.5x the size
            int[] newArray = new int[((count * 3) / 2) + 1];
            // With count 4 the new array has 7 slots, and the two copies leave slot index open in
            // a single pass.
            System.arraycopy(elements, 0, newArray, 0, index);
            System.arraycopy(elements, index, newArray, index + 1, count - index);
            elements = newArray;
        }

        elements[index] = value;
        count++;
        modCount++;
    }

    /**
     * Only another IntArrayList takes the array-copy path; other collections go element by element
     * through the base class.
     */
    @Override
    public boolean addAll(Collection collection) {
        ensureMutable();

        Objects.requireNonNull(collection);

        if (!(collection instanceof IntArrayList)) {
            return super.addAll(collection);
        }

        IntArrayList list = (IntArrayList) collection;
        if (list.count == 0) {
            return false;
        }

        // Integer.MAX_VALUE - count is the room left before count would overflow; for example,
        // count MAX-2 plus 3 elements throws.
        int overflow = Integer.MAX_VALUE - count;
        if (overflow < list.count) {
            // We can't actually represent a list this large.
            throw new OutOfMemoryError();
        }

        int newSize = count + list.count;
        // Grows to exactly newSize with no spare slots, unlike the 1.5x growth of single adds.
        if (newSize > elements.length) {
            elements = Arrays.copyOf(elements, newSize);
        }

        System.arraycopy(list.elements, 0, elements, count, list.count);
        count = newSize;
        modCount++;
        return true;
    }

    @Override
    public boolean add(Object element) {
        addInt((Integer) element);
        return true;
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    /**
     * Two IntArrayLists compare only their first count slots, so differing spare capacity does not
     * matter; other lists use the base-class comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntArrayList)) {
            return super.equals(o);
        }

        IntArrayList other = (IntArrayList) o;
        if (count != other.count) {
            return false;
        }

        final int[] arr = other.elements;
        for (int i = 0; i < count; i++) {
            if (elements[i] != arr[i]) {
                return false;
            }
        }

        return true;
    }

    public int getInt(int index) {
        checkIndex(index);
        return elements[index];
    }

    @Override
    public Object get(int index) {
        return getInt(index);
    }

    public void addInt(int value) {
        ensureMutable();
        // When full, the array grows to count*3/2+1 slots; starting from an empty array that gives
        // 1 slot, then 2, 4 and 7.
        if (count == elements.length) {
            // Resize to 1.5x the size
            int[] newArray = new int[((count * 3) / 2) + 1];
            System.arraycopy(elements, 0, newArray, 0, count);
            elements = newArray;
        }
        elements[count++] = value;
    }

    /**
     * Uses the same 31-based formula that List.hashCode specifies, and an Integer hashes to its
     * value, so this agrees with any equal List of Integers.
     */
    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < count; i++) {
            result = (31 * result) + elements[i];
        }
        return result;
    }

    @Override
    public int indexOf(Object o) {
        // Null and non-Integer arguments return -1, so contains is false for them.
        if (!(o instanceof Integer)) {
            return -1;
        }

        int element = (Integer) o;
        for (int i = 0; i < count; i++) {
            if (elements[i] == element) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a debug-friendly index out of bounds exception error string.
     */
    public final String outOfBoundsMessage(int index) {
        return "Index:" + index + ", Size:" + count;
    }

    /**
     * Throws an IndexOutOfBoundsException if the index is not within the list bounds.
     *
     * @param index The index to check
     */
    public final void checkIndex(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
    }

    /**
     * Copies into an array of exactly capacity slots, keeping count and producing a mutable list;
     * a capacity below count is rejected.
     */
    @Override
    public ProtoList mutableCopyWithCapacity(int capacity) {
        if (capacity < count) {
            throw new IllegalArgumentException();
        }

        return new IntArrayList(Arrays.copyOf(elements, capacity), count, true);
    }

    @Override
    public Object remove(int index) {
        ensureMutable();
        checkIndex(index);
        int value = elements[index];

        // Removing the last element needs no shift; its old value stays in the spare slot beyond
        // count.
        if (index < count - 1) {
            System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        }

        count--;
        modCount++;
        return value;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        ensureMutable();

        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }

        // Example: count 5 and range [1,3) copies slots 3..4 down to 1..2 and leaves count 3.
        System.arraycopy(elements, toIndex, elements, fromIndex, count - toIndex);
        int delta = toIndex - fromIndex;
        count -= delta;
        modCount++;
    }

    /**
     * Replacing a value is not a structural change, so modCount stays as it is.
     */
    @Override
    public Object set(int index, Object element) {
        int val = (Integer) element;
        ensureMutable();

        checkIndex(index);
        int previousValue = elements[index];
        elements[index] = val;
        return previousValue;
    }

    @Override
    public int size() {
        return count;
    }
}
