package app.bookmarks2

import org.json.JSONObject

class JsonObjectWrapper(private val json: JSONObject) : NativeBridge {
    override fun getName(): String? {
        // A name exists only when the object has exactly one key.
        return if (json.length() == 1) json.keys().next() else null
    }

    override fun invoke(key: String): JSONObject? {
        return json.optJSONObject(key)
    }
}
