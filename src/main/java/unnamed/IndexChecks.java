/*
 * Always throws an IndexOutOfBoundsException whose message joins format, index, name, second,
 * separator and count in that order.
 */
package unnamed;

public final class IndexChecks {
    public static void throwIndexOutOfBounds(String format, int index, Object name, int second, Object separator, int count) {
        throw new IndexOutOfBoundsException(new StringBuilder(format).append(index).append(name).append(second).append(separator).append(count).toString());
    }
}
