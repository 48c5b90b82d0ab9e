/*
 * Tracks one incoming blob upload on the native side. begin() must come first, then writeChunk()
 * for each slice in offset order, then complete(), while checkIdle() can end a stalled transfer.
 * onComplete runs at most once, because finish() and complete() both set finished and return early
 * after that.
 */
package app.bookmarks2

class BlobTransfer(
    private val file: ByteSource,
    lastActive: Long,
    private val onComplete: (Int) -> Unit
) {
    var totalSize = 0L
        private set
    private var offset = 0L
    private var started = false
    private var finished = false
    var mimeType = ""
        private set
    private var lastActive = lastActive

    fun finish(status: Int) {
        if (finished) return
        finished = true
        // The byte source is reset before the callback on every failure or timeout.
        file.reset()
        // Only codes 1..7 are passed on, anything else is reported as a generic failure.
        val mapped = if (status in 1..7) status else STATUS_FAILED
        onComplete(mapped)
    }

    fun begin(size: Long, mimeType: String, now: Long): Boolean {
        if (finished) return false
        if (started || size < 0) return fail(STATUS_PROTOCOL)
        totalSize = size
        this.mimeType = mimeType
        started = true
        if (!file.isOpen()) return fail(STATUS_INTERNAL)
        lastActive = now
        return true
    }

    fun writeChunk(chunkOffset: Long, chunkSize: Int, now: Long, write: () -> Boolean): Boolean {
        if (finished) return false
        // Every chunk must be exactly CHUNK_SIZE bytes except the last, which holds the remainder.
        // For example, with totalSize 70000 and offset 65536, the expected size is 4464. Any chunk
        // after offset reaches totalSize is rejected.
        val expected = minOf(CHUNK_SIZE.toLong(), totalSize - offset).toInt()
        if (!started || chunkOffset != offset || expected <= 0 || chunkSize != expected) {
            return fail(STATUS_PROTOCOL)
        }
        if (!write.invoke()) return fail(STATUS_INTERNAL)
        offset += chunkSize
        lastActive = now
        return true
    }

    fun checkIdle(now: Long) {
        if (now - lastActive >= REQUEST_TIMEOUT_MS) finish(STATUS_TIMEOUT)
    }

    fun complete(): Boolean {
        if (finished) return false
        if (!started || offset != totalSize) return fail(STATUS_PROTOCOL)
        if (!file.hasMore() || !file.close()) return fail(STATUS_INTERNAL)
        // A stored length that differs from the announced size is reported as a protocol error,
        // not an internal one.
        if (file.length() != totalSize) return fail(STATUS_PROTOCOL)
        if (!file.isEmpty()) return fail(STATUS_INTERNAL)
        finished = true
        onComplete(STATUS_OK)
        return true
    }

    fun fail(status: Int): Boolean {
        finish(status)
        return false
    }

    companion object Values {
        const val ACTION = 0x73
        const val CHUNK_SIZE = 0x10000
        const val REQUEST_TIMEOUT_MS = 60_000L
        private const val STATUS_OK = 0
        private const val STATUS_FAILED = -1
        private const val STATUS_INTERNAL = 6
        private const val STATUS_TIMEOUT = 4
        private const val STATUS_PROTOCOL = 7
    }
}
