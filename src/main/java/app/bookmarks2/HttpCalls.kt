/*
 * Turns an HttpRequest into a ConfigProvider whose getConfig makes one blocking HttpURLConnection
 * exchange and returns the status code with the decoded body. It yields null on IOException, on a
 * non-HTTP connection, or when the volatile cancelled flag is seen set at one of its checkpoints.
 * The finally block disconnects and clears any stored connection.
 */
package app.bookmarks2

import com.valmeno.wormhole.HttpTextEncoding
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

fun newCall(request: HttpRequest): ConfigProvider = object : ConfigProvider {

    @Volatile
    private var connection: HttpURLConnection? = null

    @Volatile
    private var cancelled = false

    override fun getConfig(): TaggedText? {
        if (cancelled) return null

        return try {
            val url = URL(request.url)
            // Non-HTTP schemes give another connection type, so no request is made.
            val conn = url.openConnection() as? HttpURLConnection ?: return null
            connection = conn
            if (cancelled) return null

            conn.connectTimeout = request.timeout
            conn.readTimeout = request.timeout
            conn.requestMethod = request.method

            for ((name, value) in request.headers) {
                conn.setRequestProperty(name, value)
            }
            request.userAgent?.let { conn.setRequestProperty("User-Agent", it) }

            val payload = request.body
            if (payload != null) {
                conn.doOutput = true
                // The body is always encoded as UTF-8, whatever responseEncoding says.
                conn.outputStream.use { out -> out.write(payload.toByteArray(Charsets.UTF_8)) }
            }

            val code = conn.responseCode
            // Error responses carry their body in the error stream.
            val stream = if (code >= 400) conn.errorStream else conn.inputStream
            // Only GB2312 changes decoding; every other value falls back to UTF-8.
            val charset = when (request.responseEncoding) {
                HttpTextEncoding.GB2312 -> Charset.forName("GB2312")
                else -> Charsets.UTF_8
            }
            // A null error stream leaves the body null instead of failing.
            val body = stream?.bufferedReader(charset)?.use { it.readText() }
            if (cancelled) return null

            TaggedText(code, body)
        } catch (_: IOException) {
            null
        } finally {
            connection?.disconnect()
            connection = null
        }
    }
}
