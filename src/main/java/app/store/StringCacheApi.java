/*
 * Lookup cache of strings by integer id, with whole-cache and per-key invalidation.
 */
package app.store;

public interface StringCacheApi {

    boolean clear();

    boolean removeKey(int id);

    String getString(int id);
}
