/*
 * Small URL helpers that resolve against a base, decode and encode with UTF-8, and wrap the clock
 * and UUID generation.
 */
package app.bookmarks2

import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

internal object UrlUtils {
    fun resolveUrl(value: String, base: String?): String? {
        if (value.length > 5 && value.startsWith("data:", ignoreCase = true)) return value
        // A relative value with a null base has no protocol, so URL throws and the result is null.
        return try { URL(base?.let { URL(it) }, value).toURI().toString() } catch (_: Exception) { null }
    }

    fun decodeUrl(value: String?): String? = try {
        if (value.isNullOrEmpty()) value
        else URLDecoder.decode(value, "UTF-8").takeIf { '\uFFFD' !in it } ?: value
    } catch (_: Exception) { value }

    fun encodeUrl(value: String?): String? = try {
        if (value.isNullOrEmpty()) value
        else URLEncoder.encode(value, "UTF-8").replace("+", "%20")
    } catch (_: Exception) { value }

    fun nowMillis(): Long = System.currentTimeMillis()
    fun randomUuid(): String = UUID.randomUUID().toString()
}
