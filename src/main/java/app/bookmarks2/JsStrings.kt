package app.bookmarks2

import org.json.JSONObject

/**
 * Text for scripts: a string as a JavaScript string literal, quotes included, so that it can be
 * put into a script as it stands.
 */
object JsStrings {
    fun quote(text: String?): String = JSONObject.quote(text)
}
