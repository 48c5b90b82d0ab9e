/*
 * Single-method source of an untyped value that callers fetch through get().
 */
package unnamed;

public interface ValueProvider {
    Object get();
}
