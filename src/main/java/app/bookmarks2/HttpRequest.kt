package app.bookmarks2

import com.valmeno.wormhole.HttpTextEncoding

/**
 * One HTTP call for newCall: the body, when given, is sent as UTF-8; timeout is in milliseconds
 * for both connecting and reading.
 */
class HttpRequest(
        val url: String,
        val method: String,
        val userAgent: String?,
        val headers: Map<String, String> = emptyMap(),
        val body: String? = null,
        val timeout: Int = 15000,
        val responseEncoding: HttpTextEncoding = HttpTextEncoding.UTF8,
)
