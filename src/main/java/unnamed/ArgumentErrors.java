/*
 * Always throws an IllegalArgumentException whose message is base followed by the string forms of
 * a, b and c.
 */
package unnamed;

public final class ArgumentErrors {

    public static void throwIllegalArgument(String base, Object a, Object b, Object c) {
        final StringBuilder sb = new StringBuilder(base);
        sb.append(a).append(b).append(c);
        throw new IllegalArgumentException(sb.toString());
    }

}
