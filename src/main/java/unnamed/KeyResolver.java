/*
 * Declares a single lookup that maps a string key to a value.
 */
package unnamed;

public interface KeyResolver {
    Object resolve(String key);
}
