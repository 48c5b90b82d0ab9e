/*
 * Throws an IllegalArgumentException whose message is the given text with the match value
 * appended.
 */
package unnamed;

public final class Errors2 {
    public static void throwIllegalArgument(String message, Object match) {
        message += match;
        throw new IllegalArgumentException(message);
    }
}
