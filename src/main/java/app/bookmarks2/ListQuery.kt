package app.bookmarks2

import org.json.JSONArray
import org.json.JSONException
import java.net.URLEncoder
import java.util.Locale

/**
 * Search suggestions from a search engine's suggestion service, by SearchEngine id. The services
 * answer in the OpenSearch suggestions form: a JSON array whose second element lists the suggested
 * queries. Engines without such a service, a failed call and an unreadable answer give none.
 */
object ListQuery {

    fun suggestionUrl(engine: Int, query: String, locale: Locale): String? {
        val q = URLEncoder.encode(query, "UTF-8")
        return when (engine) {
            SearchEngine.ID_GOOGLE -> "https://suggestqueries.google.com/complete/search?client=firefox&hl=" +
                    locale.language + "&q=" + q
            SearchEngine.ID_BING -> "https://api.bing.com/osjson.aspx?query=$q"
            SearchEngine.ID_YANDEX -> "https://suggest.yandex.com/suggest-ff.cgi?part=$q"
            SearchEngine.ID_YAHOO -> "https://search.yahoo.com/sugg/os?output=fxjson&command=$q"
            SearchEngine.ID_DUCKDUCKGO -> "https://duckduckgo.com/ac/?type=list&q=$q"
            else -> null
        }
    }

    fun query(engine: Int, query: String, locale: Locale, limit: Int): List<String> {
        val url = suggestionUrl(engine, query, locale) ?: return emptyList()
        val response = newCall(HttpRequest(url, "GET", null, timeout = 5000)).config ?: return emptyList()
        val body = response.text
        if (response.tag != 200 || body == null) return emptyList()
        return try {
            val suggestions = JSONArray(body).getJSONArray(1)
            (0 until minOf(limit, suggestions.length())).map { suggestions.getString(it) }
        } catch (e: JSONException) {
            emptyList()
        }
    }
}
