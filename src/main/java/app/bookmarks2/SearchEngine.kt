/*
 * Maps an engine id to a name and a search URL template, and chooses ids from stored values,
 * region and language. Built-in engines use ids -1 to -12; any other id uses the caller's
 * fallbackUrl. Template values are read from FeatureToggleClient.currentToggles on every call, so
 * changed toggles take effect without rebuilding the object.
 */
package app.bookmarks2

class SearchEngine(private val engineId: Int, private val fallbackUrl: String?) {

    val name: String
        get() =
            when (engineId) {
                ID_BAIDU -> "baidu"
                ID_BING -> "bing"
                ID_DUCKDUCKGO -> "duckduckgo"
                ID_GOOGLE -> "google"
                ID_HAOSOU -> "haosou"
                ID_METASO -> "metaso"
                ID_SHENMA -> "shenma"
                ID_SOUGOU -> "sougou"
                ID_STARTPAGE -> "startpage"
                ID_TOUTIAO -> "toutiao"
                ID_YAHOO -> "yahoo"
                ID_YANDEX -> "yandex"
                else -> UNKNOWN_NAME
            }

    /**
     * Returns null when the primary template yields nothing and the fallback template is the same
     * string, as for ID_GOOGLE, whose URL ignores forFallback.
     */
    fun resolveUrl(pageUrl: String): String? {
        val primary = defaultUrl(false)
        val resolved = UrlExtractor.extractSearchKeyword(pageUrl, primary)
        if (!resolved.isNullOrEmpty()) return resolved
        val fallback = defaultUrl(true)
        if (fallback == primary) return null
        return UrlExtractor.extractSearchKeyword(pageUrl, fallback)
    }

    fun buildUrl(base: String, param: String, value: String?, prefix: String = ""): String {
        if (value.isNullOrEmpty()) return base + param
        return if (UrlHelper.isHttpScheme(value)) value else base + prefix + value + "&" + param
    }

    /**
     * Throws for a non-built-in id when fallbackUrl is null.
     */
    fun defaultUrl(forFallback: Boolean): String {
        val rules = FeatureToggleClient.currentToggles
        return when (engineId) {
            ID_GOOGLE -> buildUrl("https://www.google.com/search?", "q=", rules.googleParam)
            // The value is never empty here, so the from= prefix branch always applies unless the
            // value is an http URL.
            ID_BAIDU ->
                buildUrl(
                    if (forFallback) "https://www.baidu.com/s?ie=utf-8&" else "https://m.baidu.com/s?",
                    "word=",
                    rules.baiduParam?.takeIf { it.isNotEmpty() } ?: DEFAULT_BAIDU_KEY,
                    "from="
                )
            ID_BING -> buildUrl("https://www.bing.com/search?", "q=", rules.bingParam)
            ID_SHENMA -> buildUrl("https://yz.m.sm.cn/s?", "q=", rules.shenmaParam, "from=")
            // Only with forFallback and an empty toggle is the fixed template used; ID_SOUGOU
            // follows the same rule.
            ID_HAOSOU ->
                if (forFallback && rules.haosouParam.isNullOrEmpty()) {
                    "https://www.so.com/s?q="
                } else {
                    buildUrl("https://m.so.com/s?", "q=", rules.haosouParam)
                }
            ID_TOUTIAO -> buildUrl("https://so.toutiao.com/search?", "keyword=", rules.toutiaoParam)
            ID_SOUGOU ->
                if (forFallback && rules.sogouParam.isNullOrEmpty()) {
                    "https://www.sogou.com/web?query="
                } else {
                    buildUrl("https://wap.sogou.com/web/sl?", "keyword=", rules.sogouParam, "bid=sogou-mobb-")
                }
            ID_YAHOO -> buildUrl("https://search.yahoo.com/search?", "p=", rules.yahooParam)
            ID_STARTPAGE -> "https://startpage.com/do/search?query="
            ID_DUCKDUCKGO -> "https://duckduckgo.com/?q="
            ID_YANDEX -> if (forFallback) "https://yandex.com/search/?text=" else "https://yandex.com/search/touch/?text="
            ID_METASO -> buildUrl("https://metaso.cn/?", "q=", rules.queryParams)
            else -> requireNotNull(fallbackUrl)
        }
    }

    companion object {
        private const val UNKNOWN_NAME = "unknown"
        private const val DEFAULT_BAIDU_KEY = "BAIDU_FROM_ID"
        const val ID_GOOGLE = -1
        const val ID_BAIDU = -2
        const val ID_BING = -3
        const val ID_SHENMA = -4
        const val ID_HAOSOU = -5
        const val ID_SOUGOU = -6
        const val ID_YANDEX = -7
        const val ID_YAHOO = -8
        const val ID_STARTPAGE = -9
        const val ID_DUCKDUCKGO = -10
        const val ID_TOUTIAO = -11
        const val ID_METASO = -12
        const val CUSTOM_MISSING_FALLBACK = -999

        /**
         * Accepts positive ids and ids at or below CUSTOM_MISSING_FALLBACK, so 0 and the built-in
         * ids -1 to -12 are rejected.
         */
        fun isValidId(id: Long): Boolean = id > 0 || id <= CUSTOM_MISSING_FALLBACK

        fun idFromHostCode(hostCode: String): Int {
            val rules = FeatureToggleClient.currentToggles
            // With useShortHost the group setting is always used; otherwise any host code other
            // than CN, compared case-insensitively, picks dsUser. Unknown codes fall back to
            // ID_GOOGLE for the user setting and ID_BAIDU for the group setting.
            val preferUser = if (FeatureToggleClient.useShortHost) false else !hostCode.equals("CN", ignoreCase = true)
            val configured = if (preferUser) rules.dsUser else rules.dsGroup
            return when (configured) {
                "gg" -> ID_GOOGLE
                "bd" -> ID_BAIDU
                "bn" -> ID_BING
                "sm" -> ID_SHENMA
                "hs" -> ID_HAOSOU
                "sg" -> ID_SOUGOU
                "yh" -> ID_YAHOO
                "tt" -> ID_TOUTIAO
                "mt" -> ID_METASO
                else -> if (preferUser) ID_GOOGLE else ID_BAIDU
            }
        }

        fun enginesFor(countryCode: String, language: String, allowMetaso: Boolean): List<Int> {
            // For example, country CN, language ru and metaso allowed give BAIDU, GOOGLE, YANDEX,
            // BING, METASO, SOUGOU, TOUTIAO, SHENMA, HAOSOU, DUCKDUCKGO.
            return buildList {
                val isChina = countryCode.equals("CN", ignoreCase = true)
                if (isChina) add(ID_BAIDU)
                add(ID_GOOGLE)
                if (language.equals("ru", ignoreCase = true)) add(ID_YANDEX)
                if (!isChina) add(ID_BAIDU)
                add(ID_BING)
                if (isChina) {
                    if (allowMetaso) add(ID_METASO)
                    add(ID_SOUGOU)
                    add(ID_TOUTIAO)
                    add(ID_SHENMA)
                    add(ID_HAOSOU)
                } else {
                    add(ID_YAHOO)
                    add(ID_STARTPAGE)
                }
                add(ID_DUCKDUCKGO)
            }
        }

        fun fromStoredId(id: Long, fallbackUrl: String?, hostCode: String): SearchEngine {
            val engineId =
                when {
                    // Only stored ids from -12 to -1 are kept. Any other id, positive ones
                    // included, becomes CUSTOM_MISSING_FALLBACK when a fallback URL exists, or
                    // else the host-code default.
                    id in ID_METASO..-1L -> id.toInt()
                    !fallbackUrl.isNullOrEmpty() -> CUSTOM_MISSING_FALLBACK
                    else -> idFromHostCode(hostCode)
                }
            return SearchEngine(engineId, fallbackUrl)
        }

        fun toLegacyCode(id: Long, fallback: Int): Int =
            when (id) {
                // Only four engines have codes 1 to 4; every other id returns the caller's
                // fallback.
                ID_GOOGLE.toLong() -> 1
                ID_BAIDU.toLong() -> 2
                ID_BING.toLong() -> 3
                ID_HAOSOU.toLong() -> 4
                else -> fallback
            }
    }
}
