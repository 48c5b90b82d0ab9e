/*
 * Throws IllegalArgumentException with message, value and detail joined with no separators, so
 * "index ", 5, " too large" reads "index 5 too large".
 */
package unnamed;

public final class Preconditions
{
    public static void throwIllegalArgument(final String message, final int value, final Object detail) {
        throw new IllegalArgumentException(message + value + detail);
    }
}
