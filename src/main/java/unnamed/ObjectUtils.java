/*
 * Null-aware equality, hashing and non-null checks that delegate to java.util.Objects, with
 * Objects2 as the inner pass-through.
 */
package unnamed;

import java.util.Objects;

public abstract class ObjectUtils {

    public static boolean equal(Object x, Object y) {
        return Objects2.equals(x, y);
    }

    public static Object requireNonNull(Object x) {
        Objects.requireNonNull(x);
        return x;
    }

    /**
     * If reportNull returns normally, null is returned.
     */
    public static Object requireNonNull(Object x, String y) {
        if (x != null) {
            return x;
        }
        NullChecks.reportNull(y);
        return null;
    }

    /**
     * The varargs array is passed on whole, so hash(a, b) matches Objects.hash(a, b).
     */
    public static int hash(Object... x) {
        return Objects2.hash(x);
    }

    public static abstract class Objects2 {

        public static boolean equals(Object x, Object y) {
            return Objects.equals(x, y);
        }

        public static int hash(Object... x) {
            return Objects.hash(x);
        }

    }
}
