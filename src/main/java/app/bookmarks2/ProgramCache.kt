/*
 * Keeps strings by key in a least-recently-used cache bounded by total character count, evicting
 * the oldest entries until a new one fits.
 */
package app.bookmarks2

class ProgramCache {

    // Insertion order doubles as recency order: the first key is the least recently used.
    private val entries = LinkedHashMap<String, String>()

    private var currentSize = 0

    /**
     * The limit counts string length in chars, not bytes.
     */
    private val maxSize = 4 * 1024 * 1024

    fun get(key: String): String? {
        val value = entries.remove(key) ?: return null
        entries[key] = value
        return value
    }

    fun put(key: String, program: String) {
        remove(key)
        // Empty or oversized programs are not stored, and any old entry has already been dropped.
        if (program.isEmpty() || program.length > maxSize) return
        while (currentSize + program.length > maxSize) {
            val firstKey = entries.keys.first()
            remove(firstKey)
        }
        entries[key] = program
        currentSize += program.length
    }

    fun clear() {
        entries.clear()
        currentSize = 0
    }

    fun remove(key: String) {
        currentSize -= entries.remove(key)?.length ?: 0
    }
}
