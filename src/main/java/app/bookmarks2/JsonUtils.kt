/*
 * Converts between org.json objects and plain Kotlin maps and lists, and parses JSON lines into
 * maps or TypedPayload values. Parse failures become null through parseJsonObject rather than
 * exceptions.
 */
package app.bookmarks2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashMap

fun toJsonString(fields: Map<*, *>): String = JSONObject(fields).toString()

fun toMap(obj: JSONObject): Map<String, Any?> {
    // LinkedHashMap keeps the JSON object's key iteration order in the result.
    val result = LinkedHashMap<String, Any?>()
    obj.keys().asSequence().forEach { key ->
        result[key] = unwrapJson(obj.get(key))
    }
    return result
}

// Recursively converts JSON containers to maps and lists, mapping JSONObject.NULL to null.
fun unwrapJson(value: Any?): Any? = when (value) {
    is JSONObject -> toMap(value)
    is JSONArray -> (0 until value.length()).map { unwrapJson(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
}

fun parseToMap(line: String): Map<String, Any?>? = parseJsonObject(line)?.let { toMap(it) }

fun parseJsonObject(json: String): JSONObject? = try {
    JSONObject(json)
} catch (_: JSONException) {
    null
}

fun parseToPayload(line: String): TypedPayload? = parseJsonObject(line)
    ?.let { LinkCodec.toRecordEntry(JsonObjectWrapper(it)) }

/**
 * Produces a one-key object; for example, kind "a" gives {"a":{...fields}}.
 */
fun wrapWithKind(kind: String, fields: JSONObject): String =
    JSONObject().put(kind, fields).toString()
