/*
 * Exposes an object array as a fixed-size List backed by that array.
 */
package app.collect;

import java.util.Arrays;
import java.util.List;

public abstract class ArrayUtils
{
    public static List asList(final Object[] array) {
        return Arrays.asList(array);
    }
}
