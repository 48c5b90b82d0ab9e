package com.valmeno.support.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Static array helpers; the class is abstract so it is never instantiated.
 */
public abstract class ArrayUtils {
    /**
     * The elements of first, then those of second, in an array of first's type.
     */
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static boolean contains(int[] array, int value) {
        return indexOf(array, value) >= 0;
    }

    /**
     * The first index holding value, -1 when none does or the array is null.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True for a null array or one with fewer than length elements.
     */
    public static boolean isShorterThan(Object[] array, int length) {
        return array == null || array.length < length;
    }

    public static boolean isTooShort(Object[] array, int length) {
        return isShorterThan(array, length);
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static int[] toArray(List<Integer> list) {
        return toIntArray(list);
    }
}
