/*
 * Joins its four arguments with no separators and throws the result as an
 * IllegalArgumentException; throwNullPointer throws its message as a NullPointerException.
 */
package unnamed;

public final class ThrowHelper {
    public static void throwIllegal(
            String atLeast, int min, Object actual, int maxExclusive
    ) {
        // For example, ("n=", 1, "/", 9) gives "n=1/9".
        String message = new StringBuilder(atLeast).append(min).append(actual).append(maxExclusive).toString();
         throw new IllegalArgumentException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }
}
