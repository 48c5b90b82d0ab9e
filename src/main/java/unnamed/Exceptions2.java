/*
 * Throws an IllegalArgumentException with the given message, never returning normally.
 */
package unnamed;

public final class Exceptions2 {

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
