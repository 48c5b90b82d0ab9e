/*
 * Returns its argument unchanged when it is non-null; otherwise it passes the noun and " may not
 * be null" to Errors.throwIllegalArgument.
 */
package unnamed;

public abstract class Preconditions3 {
    public static Object checkNotNull(Object nullableString, String noun) {
        if (nullableString == null) {
            Errors.throwIllegalArgument(noun, " may not be null");
            return null;
        }
        return nullableString;
    }
}
