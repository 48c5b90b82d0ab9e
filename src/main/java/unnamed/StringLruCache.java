/*
 * Caches strings by key and bounds the total number of stored characters to maxSize, with size
 * holding the sum of value lengths. The LinkedHashMap keeps insertion order, so get removes and
 * re-inserts a hit to move it to the end, and put evicts from the front until the new value fits.
 * Null keys or values throw at the getClass checks.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Set;

public final class StringLruCache {
    public final LinkedHashMap entries = new LinkedHashMap();
    public final int maxSize = 4 * 1024 * 1024;
    public int size;

    public final void clear() {
        this.entries.clear();
        this.size = 0;
    }

    public final String get(String key) {
        key.getClass();
        String value = (String) this.entries.remove(key);
        if (value == null) {
            return null;
        }
        this.entries.put(key, value);
        return value;
    }

    public final void put(String key, String value) {
        key.getClass();
        value.getClass();
        // The old entry goes first, so an empty or oversized value leaves the key absent.
        remove(key);
        if (value.length() == 0) {
            return;
        }
        if (value.length() > this.maxSize) {
            return;
        }
        // Evict the least recently used entries until the new value fits.
        while (this.size + value.length() > this.maxSize) {
            Set keys = this.entries.keySet();
            keys.getClass();
            Object oldestKey = kotlin.collections.CollectionsKt.first(keys);
            oldestKey.getClass();
            remove((String) oldestKey);
        }
        this.entries.put(key, value);
        this.size += value.length();
    }

    public final void remove(String key) {
        key.getClass();
        int oldSize = this.size;
        String removedValue = (String) this.entries.remove(key);
        this.size = oldSize - (removedValue != null ? removedValue.length() : 0);
    }
}
