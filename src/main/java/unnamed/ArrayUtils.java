/*
 * Grows arrays for append-style writes: growSize picks the new capacity, and each append method
 * stores one value at index size, reallocating first when the array is full.
 */
package unnamed;

import java.lang.reflect.Array;

public abstract class ArrayUtils {
    public static int growSize(int size) {
        // Example: a count of 3 grows to 8, and a count of 8 grows to 16.
        return size <= 4 ? 8 : size * 2;
    }

    /**
     * size is the number of slots in use, and only those size entries are copied; callers must keep
     * the returned array because it may be a new one.
     */
    public static int[] appendInt(int[] array, int size, int value) {
        if (size + 1 > array.length) {
            int[] grown = new int[growSize(size)];
            System.arraycopy(array, 0, grown, 0, size);
            array = grown;
        }
        array[size] = value;
        return array;
    }

    public static Object[] appendObject(Object[] array, int size, Object value) {
        if (size + 1 > array.length) {
            // Array.newInstance keeps the runtime element type, so a String[] grows into a
            // String[] and the caller's cast stays valid.
            Object[] grown = (Object[]) Array.newInstance(array.getClass().getComponentType(), growSize(size));
            System.arraycopy(array, 0, grown, 0, size);
            array = grown;
        }
        array[size] = value;
        return array;
    }
}
