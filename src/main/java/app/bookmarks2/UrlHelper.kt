/*
 * Classifies, parses and rewrites URL strings, mostly with plain index arithmetic, from a single
 * object that keeps no state. The prefix tests (http, https, data, file, about, javascript,
 * view-source) check the length before comparing, ignoring case. getHostname feeds
 * getRegistrableDomain, which uses isIpAddress. The country, generic and public-suffix checks
 * lowercase a label and compare its ReservedWords hash against fixed sets of values. sanitizeUrl
 * combines several helpers: it asks UrlParser whether the input is valid, picks a scheme with
 * isPublicSuffix, and passes an http(s) host through normalizeDots and Punycode.encodeDomain.
 */
package app.bookmarks2

import unnamed.ReservedWords
import java.util.Locale

object UrlHelper {

    /**
     * Builds a self-contained HTML page as a data: URL. The body and title are escaped with
     * HtmlEscaper.escapeHtml, and a null or empty title becomes "Untitled". The page carries a
     * fixed viewport meta tag and centered styling, with black text in light mode and white in
     * dark.
     */
    fun buildDataUrl(html: String?, title: String?): String {
        val unsafeHtml = HtmlEscaper.escapeHtml(html ?: "")
        val unsafeTitle = HtmlEscaper.escapeHtml(title.takeUnless { it.isNullOrEmpty() } ?: "Untitled")
        val unsafeUrl = "<head><title>$unsafeTitle</title><meta charset=\"utf-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\"><style>body{font-family:-apple-system;text-align:center;margin-top:120px;color:black}@media(prefers-color-scheme:dark){body{color:white}}</style></head><body>$unsafeHtml</body>"
        // The whole page passes through HtmlEscaper.sanitizeName; when that returns null, the
        // unsanitized page is used instead.
        val sanitized = HtmlEscaper.sanitizeName(unsafeUrl) ?: unsafeUrl
        return "data:text/html,$sanitized"
    }

    /**
     * Rewrites four known URL prefixes onto fastly.jsdelivr.net. It returns null for null, empty,
     * already-rewritten or unrecognized input. Each branch requires the string to be longer than
     * its prefix, so something must follow the prefix.
     */
    fun toJsdelivrUrl(url: String?): String? {
        if (url.isNullOrEmpty() || url.startsWith("https://fastly.jsdelivr.net/")) return null

        return when {
            url.length > 25 && url.startsWith("https://cdn.jsdelivr.net/") -> {
                val suffix = url.substring(25)
                "https://fastly.jsdelivr.net/${suffix}"
            }
            url.length > 34 && url.startsWith("https://raw.githubusercontent.com/") -> {
                val slash = url.indexOf('/', 34)
                if (slash < 0) null else {
                    val nextSlash = url.indexOf('/', slash + 1)
                    if (nextSlash <= 0) null else {
                        val repo = url.substring(34, nextSlash)
                        val pathStart = nextSlash + 1
                        val path = url.substring(pathStart)
                        "https://fastly.jsdelivr.net/gh/${repo}@${path}"
                    }
                }
            }
            url.length > 19 && url.startsWith("https://github.com/") -> {
                val blobSep = url.indexOf("/blob/", 19)
                if (blobSep == -1 || blobSep >= url.length - 6) null else {
                    val repo = url.substring(19, blobSep)
                    val pathStart = blobSep + 6
                    val path = url.substring(pathStart)
                    val packageName = repo + "@" + path
                    "https://fastly.jsdelivr.net/gh/${packageName}"
                }
            }
            url.length > 18 && url.startsWith("https://unpkg.com/") -> {
                val suffix = url.substring(18)
                "https://fastly.jsdelivr.net/npm/${suffix}"
            }
            else -> null
        }
    }

    /**
     * Returns "" when there is no host. IP-like hosts, and hosts with only one or two labels, come
     * back whole.
     */
    fun getRegistrableDomain(url: String?): String {
        val host = getHostname(url)
        if (host.isEmpty()) return ""
        if (isIpAddress(host)) return host

        val tld = host.lastIndexOf('.')
        if (tld < 0) return host
        val domain = host.lastIndexOf('.', tld - 1)
        if (domain < 0) return host

        val tldStr = host.substring(tld + 1).lowercase(Locale.ROOT)
        val domainStr = host.substring(domain + 1, tld).lowercase(Locale.ROOT)

        // Under github.io three labels are kept, so "a.user.github.io" gives "user.github.io".
        if ("io".equals(tldStr, true) && "github".equals(domainStr, true)) {
            val realDomain = host.lastIndexOf('.', domain - 1).takeIf { it >= 0 } ?: return host
            return host.substring(realDomain + 1)
        } else {
            val commonTLDs = arrayOf("com", "net", "org", "gov", "co", "edu")
            for (commonTLD in commonTLDs) {
                if (commonTLD.equals(tldStr, true)) {
                    return host.substring(domain + 1)
                }
            }
            val realDomain2 = host.lastIndexOf('.', domain - 1).takeIf { it >= 0 } ?: return host
            return host.substring(realDomain2 + 1)
        }
    }

    fun getLowercaseExtension(url: String?): String? {
        val hostRange = findHostRange(url)
        if (hostRange == null || hostRange.size != 2 || url == null) return null
        return url.substring(hostRange[0], hostRange[1]).lowercase(Locale.ROOT)
    }

    fun findHostRange(url: String?): IntArray? {
        if (url.isNullOrEmpty()) return null
        var start = -1
        var end = url.length

        for (i in url.length - 1 downTo 0) {
            when (url[i]) {
                '#', '?' -> {
                    // This is overwritten at each '?' or '#' met while moving left, so it ends at
                    // the earliest one.
                    end = i
                }
                '.' -> {
                    // The first dot met (the rightmost) wins. A later dot replaces it only if the
                    // earlier one lay beyond end, so "a.tar.gz" yields "gz".
                    if (start == -1 || start > end) start = i + 1
                }
                '/' -> {
                    if (start == -1 || start > end || (i >= 2 && url[i - 1] == '/' && url[i - 2] == ':')) return null
                    break
                }
            }
        }

        return if (start != -1 && start < end) intArrayOf(start, end) else null
    }

    /**
     * Returns everything between "://" and the first '/', '?' or '#', user info and port included.
     * It returns "" when there is no "://".
     */
    fun getAuthority(url: String?): String {
        if (url == null) return ""
        val schemeEnd = url.indexOf("://")
        if (schemeEnd == -1) return ""
        val start = schemeEnd + 3
        val pathStart = url.indexOfAny(charArrayOf('/', '?', '#'), start)
        val end = if (pathStart == -1) url.length else pathStart
        return url.substring(start, end)
    }

    fun getHostname(url: String?): String {
        if (url == null) return ""
        val schemeEnd = url.indexOf("://")
        if (schemeEnd == -1) return ""
        val start = schemeEnd + 3
        val pathStart = url.indexOfAny(charArrayOf('/', '?', '#'), start)
        val end = if (pathStart == -1) url.length else pathStart
        // Strip the port, if any
        val authority = url.substring(start, end)
        val colon = authority.indexOf(':')
        return if (colon != -1) authority.substring(0, colon) else authority
    }

    fun getQueryParam(url: String?, query: String?, escape: Boolean): String? {
        if (url.isNullOrEmpty() || query.isNullOrEmpty()) return null
        val start = url.indexOf('?')
        if (start < 0) return null
        val hash = url.indexOf('#')
        val end = if (hash < 0) url.length else hash
        
        var offset = start + 1
        while (offset < end) {
            val amp = url.indexOf('&', offset)
            // A segment ends at the next '&' or at end, whichever comes first.
            val segmentEnd = if (amp < 0) end else minOf(amp, end)
            
            val len = segmentEnd - offset
            // A segment that is the query minus its last character counts as an empty value
            if (len == query.length - 1 && query.contains('=')) {
                 if (url.regionMatches(offset, query, 0, len, ignoreCase = false)) return ""
            }
            
            // When escape is set, the value goes through HtmlEscaper.sanitizeValue.
            if (offset + query.length <= segmentEnd && url.startsWith(query, offset)) {
                return url.substring(offset + query.length, segmentEnd).let { if (escape) HtmlEscaper.sanitizeValue(it) else it }
            }
            
            offset = segmentEnd + 1
        }
        return null
    }

    /**
     * Finds key at or after start where it directly follows '&' or '?', then returns the text up
     * to the next '&', the next '#' or the end. For example, "a?x=1&y=2" with key "y=" gives "2".
     * A match at offset 0 never counts. The result is null when start leaves no room for key plus
     * one character, or when no match follows a separator.
     */
    fun findValueAfter(url: String?, key: String?, start: Int, escape: Boolean): String? {
         if (url.isNullOrEmpty() || key.isNullOrEmpty() || start + key.length >= url.length) return null
         var idx = start
         val klen = key.length
         while (true) {
             idx = url.indexOf(key, idx)
             if (idx < 0) return null
             if (idx > 0) {
                 val prev = url[idx - 1]
                 if (prev == '&' || prev == '?') {
                     idx += klen
                     break
                 }
             }
             // A match with the wrong preceding character is skipped over its whole length before
             // searching again.
             idx += klen
             if (idx < 0) break
         }
         
         // Value found
         var amp = url.indexOf('&', idx)
         val hash = url.indexOf('#', idx)
         // The nearer of '&' and '#' ends the value.
         if (hash > 0 && (hash < amp || amp < 0)) amp = hash
         if (amp < 0) amp = url.length
         
         return if (escape) HtmlEscaper.sanitizeValue(url.substring(idx, amp)) else url.substring(idx, amp)
    }

    /**
     * Requires at least one character after "about:". The length checks in these prefix tests keep
     * substring within range.
     */
    fun isAboutUrl(url: String?): Boolean {
        return url != null && url.length > 6 && url.substring(0, 6).equals("about:", ignoreCase = true)
    }

    /**
     * Accepts two to four characters, lowercases them and looks up their ReservedWords hash in a
     * fixed set; any other length or hash gives false.
     */
    fun isCountryCode(url: String?): Boolean {
        if (url == null || url.length < 2 || url.length > 4) return false
        val lower = url.lowercase(Locale.ROOT)
        return when (ReservedWords.INSTANCE.hashString(lower)) {
            28452687, 64265976, 81264632, 126179678, 165189410, 332272014, 349563905, 386741379, 389695411, 401942050,
            549370325, 689844662, 763428773, 796594828, 800031551, 819479319, 932348892, 985168431, 994678331, 1007696517,
            1115827628, 1172229415, 1173231464, 1307856461, 1454795260, 1558932844, 1592227892, 1625637477, 1693611228,
            1739555145, 1760659091, 1775475377, 1999275047, 2013460932, 2015764437, 2061805411, 2093577775 -> true
            else -> false
        }
    }

    /**
     * "data:" alone passes, since only five characters are required.
     */
    fun isDataUrl(url: String?): Boolean {
        return url != null && url.length > 4 && url.substring(0, 5).equals("data:", ignoreCase = true)
    }

    fun isFileUrl(url: String?): Boolean {
        return url != null && url.length > 6 && url.substring(0, 7).equals("file://", ignoreCase = true)
    }

    fun isHttpUrl(url: String?): Boolean {
        return url != null && url.length > 6 && url.substring(0, 7).equals("http://", ignoreCase = true)
    }

    fun isHttpsUrl(url: String?): Boolean {
        return url != null && url.length > 7 && url.substring(0, 8).equals("https://", ignoreCase = true)
    }

    fun isIpAddress(host: String): Boolean {
        if (host.startsWith("[") || host.contains(":")) return true
        var dots = 0
        for (char in host) {
            if (char == '.') dots++
            else if (char < '0' || char > '9') return false
        }
        return dots == 3
    }

    fun isJavascriptUrl(url: String?): Boolean {
        return url != null && url.length > 10 && url.substring(0, 11).equals("javascript:", ignoreCase = true)
    }

    /**
     * Treats IP-like hosts and single-label hosts, such as "localhost" or "localhost.", as public
     * suffixes. A trailing dot is dropped before the last label is taken.
     */
    fun isPublicSuffix(host: String): Boolean {
        if (isIpAddress(host)) return true
        val end = if (host.last() == '.') host.length - 1 else host.length
        val tldStart = host.lastIndexOf('.', end - 1)
        val tld = tldStart + 1
        if (tld == 0) return true
        
        val filter = ReservedWords.INSTANCE
        // The lowercased last label is hashed and compared with fixed values, and four of them
        // match on their own.
        return when (filter.hashString(host.substring(tld, end).lowercase(Locale.ROOT))) {
            186586613 -> { // the label before the last one must match as well
                val domainStart = host.lastIndexOf('.', tldStart - 1) + 1
                val domain = host.substring(domainStart, tldStart).lowercase(Locale.ROOT)
                filter.hashString(domain) == 233246255 
            }
            233246255, 689013009, 884420632, 1578185509 -> true
            else -> false
        }
    }

    /**
     * Uses the same lookup as isCountryCode, but for labels of two to five characters and against
     * its own set.
     */
    fun isGenericTld(tld: String?): Boolean {
         if (tld == null || tld.length < 2 || tld.length > 5) return false
         val lower = tld.lowercase(Locale.ROOT)
         return when (ReservedWords.INSTANCE.hashString(lower)) {
            3847354, 9568862, 81264632, 81930561, 107123353, 126179678, 140994747, 172819050, 190100404,
            313906034, 324664358, 349563905, 394057630, 401942050, 414455207, 415430052, 428139183,
            479113676, 512218191, 521295666, 560628411, 608526472, 622106444, 687482999, 718140131,
            733429268, 807282548, 831243175, 838714884, 843086363, 846958475, 851561760, 855761738, 912646323,
            917017690, 930611925, 937672157, 957034884, 985168431, 994678331, 1000779705, 1014739318, 1103121146,
            1108586424, 1123614135, 1155674324, 1161994020, 1215239210, 1234200878, 1319876930, 1321096783,
            1387028997, 1413036331, 1458270773, 1558932844, 1583569252, 1625637477, 1734170793,
            1739555145, 1740189627, 1768878331, 1778226052, 1792002250, 1809528708, 1810343100, 1876522621,
            1944662444, 1990761014, 1999275047, 2015764437, 2022745637, 2061805411, 2072937858, 2075848807, 2093577775 -> true
             else -> false
         }
    }

    fun isHttpScheme(url: String?): Boolean {
        return url != null && url.length > 6 && (isHttpUrl(url) || isHttpsUrl(url))
    }

    /**
     * Validity is decided entirely by UrlParser.
     */
    fun isParsable(url: String?): Boolean {
        return UrlParser.create(url).isValid()
    }

    fun isViewSource(url: String?): Boolean {
        return url != null && url.length > 12 && url.substring(0, 12).equals("view-source:", ignoreCase = true)
    }

    /**
     * Turns typed text into a URL string. Input that is empty, or that UrlParser rejects, goes to
     * UrlExtractor.fillKeywordTemplate together with query.
     */
    fun sanitizeUrl(url: String?, query: String?): String? {
        val vm = UrlParser.create(url)
        if (url.isNullOrEmpty() || !vm.isValid()) return UrlExtractor.fillKeywordTemplate(query, url)
        
        val trimmed = url.trim()
        val sb = StringBuilder()
        val host = vm.getHostRange()
        if (!vm.hasScheme()) {
            if (host != null) {
                val h = vm.getHost() ?: trimmed.substring(host[0], host[1])
                val normalized = UrlParser.normalizeDots(h)
                sb.append(if (!isPublicSuffix(normalized)) "https://" else "http://")
            } else {
                sb.append("http://")
            }
        }
        
        if (host != null) {
            sb.append(trimmed.substring(0, host[0]))
            // This test looks at the trimmed input, so only a host whose scheme was typed is
            // normalized and Punycode-encoded. A host that got its scheme just above is copied as
            // typed.
            if (isHttpScheme(trimmed)) {
                val hostStr = trimmed.substring(host[0], host[1])
                val normalized = UrlParser.normalizeDots(hostStr)
                sb.append(Punycode.encodeDomain(normalized))
            } else {
                sb.append(trimmed.substring(host[0], host[1]))
            }
            if (host[1] < trimmed.length) {
                sb.append(trimmed.substring(host[1]))
            }
            Unit
        } else if (isJavascriptUrl(trimmed)) {
            sb.append("javascript:")
            sb.append(trimmed.substring(11))
        } else {
            sb.append(trimmed)
        }
        return sb.toString()
    }
}
