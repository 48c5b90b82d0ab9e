/*
 * Immutable record of a key, its enabled flag and a last-modified time, all set once at
 * construction.
 */
package unnamed;

public final class EntryMeta {
    public final String key;
    public final boolean enabled;
    public final long lastModified;

    public EntryMeta(String key, boolean enabled, long lastModified) {
        this.key = key;
        this.enabled = enabled;
        this.lastModified = lastModified;
    }
}
