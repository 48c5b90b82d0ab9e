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

    /*
     * Returns its argument unchanged when it is non-null; otherwise it passes the noun and " may not
     * be null" to Errors.throwIllegalArgument.
     */
    public static Object checkNotNull(Object nullableString, String noun) {
        if (nullableString == null) {
            Errors.throwIllegalArgument(noun, " may not be null");
            return null;
        }
        return nullableString;
    }
}
