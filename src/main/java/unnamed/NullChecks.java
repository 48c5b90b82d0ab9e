/*
 * Always throws NullPointerException with the given name as its message.
 */
package unnamed;

public final class NullChecks {
    public static void throwNullPointer(String name) {
        throw new NullPointerException(name);
    }
}
