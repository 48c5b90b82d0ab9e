/*
 * Maps a SourceTask to a result, allowing any checked exception.
 */
package unnamed;

public interface ThrowingFunction {
    Object apply(SourceTask task) throws Exception;
}
