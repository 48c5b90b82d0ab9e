/*
 * Helper whose fail method always throws IllegalStateException with the given message.
 */
package unnamed;

public final class Exceptions {

    public static void fail(String detailMessage) {
        throw new IllegalStateException(detailMessage);
    }

    /*
     * Throws an IllegalArgumentException with the given message, never returning normally.
     */
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
