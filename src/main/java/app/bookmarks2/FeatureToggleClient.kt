/*
 * Fetches feature toggles over HTTP or takes them from a cached body, and publishes them in
 * currentToggles as DomainRules mapping each lowercased toggle name to a string value. Both paths
 * parse through parseToggles, so they accept and reject the same bodies. The rules are replaced
 * only after a body parses, so a failed fetch or a bad cache keeps the previous rules.
 */
package app.bookmarks2

import java.util.Locale

internal object FeatureToggleClient {
    /**
     * Empty rules: parseToggles returns this exact instance for an empty toggle list, and
     * applyCachedToggles tells it apart by reference.
     */
    val defaultToggles = DomainRules(emptyMap<String, String>())
    @Volatile
    var currentToggles: DomainRules = defaultToggles
        private set
    @Volatile
    var useShortHost = false

    // Returns the raw response body when it holds a valid toggle config
    fun fetchToggles(uid: String, userAgent: String): String? {
        val endpoint = "https://" + (if (useShortHost) "c.toggles.example" else "us-c.toggles.example") + "/api/frontend"
        val response = newCall(HttpRequest(
                endpoint,
                "POST",
                userAgent,
                headers = mapOf(
                        "Content-Type" to "application/json",
                        "Authorization" to "default:production.YOUR_API_TOKEN",
                ),
                body = toJsonString(mapOf("userId" to uid)),
        )).config ?: return null
        val body = response.text ?: return null
        // Any tag other than 200 is rejected before parsing, so currentToggles is left unchanged.
        if (response.tag != 200) return null
        val rules = parseToggles(body) ?: return null
        currentToggles = rules
        return body
    }

    fun parseToggles(body: String): DomainRules? {
        val toggles = parseToMap(body)?.get("toggles") as? List<*> ?: return null
        val domains = mutableMapOf<String, String>()
        val names = mutableSetOf<String>()
        toggles.forEach {
            val toggle = it as? Map<*, *> ?: return@forEach
            val name = (toggle["name"] as? String)?.lowercase(Locale.ROOT) ?: return@forEach
            // Names are deduplicated after lowercasing and before the enabled check, so the first
            // entry wins even when disabled: "Feed" followed by "feed" keeps only "Feed".
            if (name.isEmpty() || !names.add(name)) return@forEach
            // Going through toString lets both a Boolean true and the string "true" count as
            // enabled.
            if (toggle["enabled"].toString().equals("true", ignoreCase = true)) {
                val variant = toggle["variant"] as? Map<*, *> ?: return@forEach
                val payload = variant["payload"] as? Map<*, *>
                val payloadValue = payload?.get("value")?.toString()
                val variantName = variant["name"] as? String
                // A non-empty payload value wins over the variant name, and a variant named
                // "disabled" is kept only when the variant itself is enabled.
                if (!payloadValue.isNullOrEmpty()) {
                    domains[name] = payloadValue
                } else if (!variantName.isNullOrEmpty() &&
                        (variantName != "disabled" ||
                                variant["enabled"].toString().equals("true", ignoreCase = true))) {
                    domains[name] = variantName
                }
            }
        }
        // An empty toggle list is a valid config and maps to the default rules
        if (toggles.isEmpty()) return defaultToggles
        // Non-empty toggles without any named entry are treated as invalid
        if (names.isEmpty()) return null
        return DomainRules(domains)
    }

    // Applies a cached body; returns true when it holds real toggles fetched within the last minute
    fun applyCachedToggles(body: String?, fetchedAt: Long, now: Long): Boolean {
        val rules = parseToggles(body ?: return false) ?: return false
        currentToggles = rules
        // Default rules or a missing timestamp are still applied but never count as fresh.
        if (rules === defaultToggles || fetchedAt <= 0L) return false
        val age = now - fetchedAt
        // Fresh means 0 to 60000 ms old, inclusive: fetchedAt 1000 and now 31000 give 30000, so
        // true; a negative age from a clock moving back gives false.
        return age in 0..(60 * 1000)
    }
}
