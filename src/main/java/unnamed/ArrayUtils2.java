/*
 * Array helpers: one creates an array with the same runtime element type as a given array, and one
 * compares an end index against a size.
 */
package unnamed;

import java.lang.reflect.Array;

public abstract class ArrayUtils2 {
    public static final Object[] newArrayOf(Object[] reference, int size) {
        // Dereferences reference, so a null argument fails here with NullPointerException.
        reference.getClass();
        Class componentType = reference.getClass().getComponentType();
        Object array = Array.newInstance(componentType, size);
        array.getClass();
        return (Object[]) array;
    }

    public static final void checkToIndex(int toIndex, int size) {
        // A toIndex equal to size is accepted as an exclusive end.
        if (toIndex <= size) {
            return;
        }
        ErrorMessages.build("toIndex (", toIndex, ") is greater than size (", size);
        throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ")");
    }
}
