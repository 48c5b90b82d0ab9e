/*
 * Adapts a JSONObject to NativeBridge: name is its only key when exactly one exists, and
 * handleAction returns the nested object under a key, or null.
 */
package app.bookmarks2

import org.json.JSONObject

class JsonObjectWrapper(private val json: JSONObject) : NativeBridge {
    override fun name(): String? {
        return if (json.length() == 1) json.keys().next() else null
    }

    override fun handleAction(key: String): JSONObject? {
        return json.optJSONObject(key)
    }
}
