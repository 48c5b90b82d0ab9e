package app.bookmarks2

import org.json.JSONObject

/**
 * Writes and reads the lines of the favorites and history backup files. Each line is a one-key
 * JSON object whose key is the kind of record (see wrapWithKind), e.g.
 * {"favorite":{"url":"https://a.com/","title":"A","order":3}}.
 */
object LinkCodec {
    const val KIND_FAVORITE = "favorite"
    const val KIND_HISTORY = "history"

    fun encodeOrderedLink(url: String?, title: String?, order: Int): String =
        wrapWithKind(KIND_FAVORITE, JSONObject().put("url", url ?: "").put("title", title ?: "").put("order", order))

    fun encodeTimedLink(url: String?, title: String?, updatedAt: Long): String =
        wrapWithKind(KIND_HISTORY, JSONObject().put("url", url ?: "").put("title", title ?: "").put("time", updatedAt))

    /** Null for a line that is no favorite record, so callers skip it. */
    fun parseOrderedLink(line: String?): OrderedLink? =
        line?.let { parseToPayload(it) }?.fields as? OrderedLink

    /** Null for a line that is no history record, so callers skip it. */
    fun parseTimedLink(line: String?): TimedLink? =
        line?.let { parseToPayload(it) }?.fields as? TimedLink

    /** The record a one-key object holds, or null when the kind is unknown or the url is missing. */
    fun toRecordEntry(record: NativeBridge): TypedPayload? {
        val kind = record.name() ?: return null
        val fields = record.handleAction(kind) as? JSONObject ?: return null
        val url = fields.optString("url")
        if (url.isEmpty()) return null
        val title = fields.optString("title")
        return when (kind) {
            KIND_FAVORITE -> TypedPayload(kind, OrderedLink(url, title, fields.optInt("order")))
            KIND_HISTORY -> TypedPayload(kind, TimedLink(url, title, fields.optLong("time")))
            else -> null
        }
    }

    /** A backup file name must stay inside its folder: no separator, no "." or "..". */
    fun isSafeName(name: String): Boolean =
        name.isNotEmpty() && name != "." && name != ".." && name.none { it == '/' || it == '\\' || it == '\u0000' }
}
