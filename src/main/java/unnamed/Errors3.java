/*
 * Throws an IllegalArgumentException whose message concatenates both arguments as strings.
 */
package unnamed;

public final class Errors3 {
    public static void throwIllegalArgument(Object first, Object second) {
        throw new IllegalArgumentException("" + first + second);
    }
}
