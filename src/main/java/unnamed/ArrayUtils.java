/*
 * Grows arrays for append-style writes: growSize picks the new capacity, and each append method
 * stores one value at index i, reallocating first when the array is full.
 */
package unnamed;

import java.lang.reflect.Array;

public abstract class ArrayUtils {
    public static int growSize(int i) {
        // Example: a count of 3 grows to 8, and a count of 8 grows to 16.
        return i <= 4 ? 8 : i * 2;
    }

    /**
     * i is the number of slots in use, and only those i entries are copied; callers must keep the
     * returned array because it may be a new one.
     */
    public static int[] appendInt(int[] iArr, int i, int i2) {
        if (i + 1 > iArr.length) {
            int[] iArr2 = new int[growSize(i)];
            System.arraycopy(iArr, 0, iArr2, 0, i);
            iArr = iArr2;
        }
        iArr[i] = i2;
        return iArr;
    }

    public static Object[] appendObject(Object[] objArr, int i, Object obj) {
        if (i + 1 > objArr.length) {
            // Array.newInstance keeps the runtime element type, so a String[] grows into a
            // String[] and the caller's cast stays valid.
            Object[] objArr2 = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), growSize(i));
            System.arraycopy(objArr, 0, objArr2, 0, i);
            objArr = objArr2;
        }
        objArr[i] = obj;
        return objArr;
    }
}
