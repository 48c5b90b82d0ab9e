/*
 * Splits a trimmed URL string into half-open [start, end) index ranges for scheme, user info,
 * host, port, path, query and fragment, and decides once, during construction, whether the URL
 * looks valid. The constructor runs parse, which first vets a scheme candidate and then cuts the
 * rest from the right: fragment, then query, then path. Port and user info are then carved out of
 * what remains before the path. Getters only slice the stored text with those ranges, lowercasing
 * scheme and host. Validity rests on CharMatcher character classes, a character blacklist, an IPv4
 * check and a ReservedWords lookup of the last host label.
 */
package app.bookmarks2

import java.util.Locale
import unnamed.ReservedWords
import kotlin.math.max

class UrlParser(url: String?) {
    /**
     * Each range is null when its part is absent; parse shifts the start of the fragment and query
     * arrays in place so that they skip their delimiter.
     */
    private var schemeRange: IntArray? = null
    private var userInfoRange: IntArray? = null
    private var hostRange: IntArray? = null
    private var portRange: IntArray? = null
    private var pathRange: IntArray? = null
    private var queryRange: IntArray? = null
    private var fragmentRange: IntArray? = null
    /**
     * Every range indexes into this trimmed text, not into the constructor argument, so getters
     * and ranges stay consistent with each other.
     */
    private val url: String? = url?.trim()
    /**
     * Written only by parse, so isValid reports the verdict from construction time.
     */
    private var validUrl = false

    init {
        // Property initializers above run first in declaration order, so url is already trimmed
        // when parse reads it.
        parse()
    }

    fun checkValidity(): Boolean {
        val url = url
        if (url == null || url.isEmpty()) {
            return false
        }
        val schemeRange = schemeRange
        // This is -1 when there is no whitespace, and both branches below treat that case as
        // acceptable.
        val firstWhiteSpacePos: Int = CharMatcher.indexOfWhitespace(url, 0)
        val scheme = getScheme()
        if (scheme != null) {
            when (scheme) {
                "http", "https", "ftp" -> {
                    // For these schemes whitespace must be absent or lie after the first host
                    // character, and the host must contain none of the local blacklist, since
                    // hasIllegalChars returns true for clean text.
                    val hostRange = hostRange ?: return false
                    return (firstWhiteSpacePos > hostRange[0] || firstWhiteSpacePos < 0) && hasIllegalChars(
                        getHost(), true
                    )
                }
            }
            //Other schemes must be followed directly by the path
            val pathRange = pathRange
            // The path starts right after the colon only when parse found no "//" after the
            // scheme; otherwise the verdict reduces to whether the text has no whitespace.
            if (pathRange == null || pathRange[0] != schemeRange!![1] + 1) {
                return firstWhiteSpacePos < 0
            }
            // Path-only schemes are checked against a fixed allowlist; "about" also needs an empty
            // path or a path whose characters all fall in class 3 or the extra code given.
            when (scheme) {
                "javascript",
                "data" -> return true

                "about" -> return pathRange[0] == pathRange[1] ||
                        CharMatcher.allCharsMatch(getPath(), 3, intArrayOf(45))

                "view-source", "magnet", "sms", "tel", "mailto", "geo", "tg" -> return true
                else ->                 //Are there any other schemes that we should handle?
                    return false
            }
        }
        //Scheme is missing
        if (pathRange == null) {  //impossible.
            // No scheme and no path happens only if parse returned before reaching the path step.
            return false
        }
        // Whitespace inside the path is tolerated, but whitespace before the path start is not,
        // e.g. "ab c.com/x" has whitespace at 2 and path at 8, so it is rejected.
        if (firstWhiteSpacePos > 0 //must be whitespace after the host
            && firstWhiteSpacePos < pathRange!![0]
        ) {
            return false
        }
        return isValidHost(getHost())
    }

    fun getFragment(): String? {
        return substring(fragmentRange)
    }

    /**
     * Locale.ROOT keeps case mapping independent of the device locale.
     */
    fun getHost(): String? {
        val hostString = substring(hostRange) ?: return null
        return hostString.lowercase(Locale.ROOT)
    }

    fun getHostRange(): IntArray? {
        return hostRange
    }

    fun getLastPathComponent(): String? {
        return substring(getLastPathComponentRange())
    }

    /**
     * A trailing slash is skipped, so for path "/a/b/" at [0,5] end becomes 4, the previous '/' is
     * at 2, and the result is [3,4], which is "b"; newRange yields null if the adjusted end falls
     * before the path start.
     */
    fun getLastPathComponentRange(): IntArray? {
        if (pathRange == null) {
            return null
        }
        var end = pathRange!![1]
        if (end > 0 && url!![end - 1] == '/') {
            end--
        }
        val range0 = url!!.lastIndexOf('/', end - 1)
        return newRange(max(pathRange!![0], range0 + 1), end)
    }

    fun getPath(): String? {
        return substring(pathRange)
    }

    fun getPort(): String? {
        return substring(portRange)
    }

    fun getQuery(): String? {
        return substring(queryRange)
    }

    /**
     * Negative starts cover indexOf results of -1, so a missing delimiter becomes a null range.
     */
    private fun newRange(start: Int, end: Int): IntArray? {
        if (start < 0 || end < start) {
            return null
        }
        return intArrayOf(start, end)
    }

    fun getScheme(): String? {
        if (!hasScheme()) {
            return null
        }
        val schemeString = substring(schemeRange) ?: return null
        return schemeString.lowercase(Locale.ROOT)
    }

    /**
     * Empty ranges such as [k,k] give an empty string rather than null.
     */
    private fun substring(range: IntArray?): String? {
        if (range == null) return null
        if (range.size < 2) return null
        if (range[1] < range[0]) return null
        return url!!.substring(range[0], range[1])
    }

    fun getUserInfo(): String? {
        return substring(userInfoRange)
    }

    fun hasScheme(): Boolean {
        return schemeRange != null
    }

    private fun parse() {
        if (url == null || url.isEmpty()) {
            schemeRange = null
            userInfoRange = null
            hostRange = null
            portRange = null
            pathRange = null
            queryRange = null
            fragmentRange = null
            validUrl = false
            return
        }
        val url = url
        var hostStart = 0
        val urlEnd = url.length

        //Scheme
        val schemeColonIndex = url.indexOf(':')
        // The text before the first colon is vetted as a scheme; with no colon the end is -1, so
        // parseHostRange returns null.
        schemeRange = parseHostRange(0, schemeColonIndex)

        //Without "//" after the scheme, the rest of the url is the path
        if (schemeRange != null) {
            val afterSchemePos = schemeRange!![1] + 1
            // For "mailto:a@b" the colon is at 6 and url[7] is 'a', so the path becomes [7,10] and
            // no host is parsed.
            if (afterSchemePos + 1 >= urlEnd || url[afterSchemePos] != '/' || url[afterSchemePos + 1] != '/') {
                pathRange = newRange(afterSchemePos, urlEnd)
                validUrl = checkValidity()
                return
            }
            //two slashes follow the scheme
            hostStart = afterSchemePos + 2
        }
        if (hostStart >= urlEnd) {
            validUrl = checkValidity()
            return
        }

        var pathBoundary: Int

        //Fragment
        val indexOfFragment = url.indexOf('#', hostStart)
        // The fragment starts at the first '#'. pathBoundary keeps the '#' position, and the stored
        // range is moved one past it. For "h/p?q#f" the fragment is "f" and the boundary is 5.
        fragmentRange = newRange(indexOfFragment, urlEnd)
        if (fragmentRange != null) {
            pathBoundary = fragmentRange!![0]
            fragmentRange!![0] = pathBoundary + 1
        } else pathBoundary = urlEnd

        //Query
        val indexOfQuery = url.indexOf('?', hostStart)
        // A '?' found only inside the fragment lies past pathBoundary, so newRange returns null
        // and no query is recorded.
        queryRange = newRange(indexOfQuery, pathBoundary)
        if (queryRange != null) {
            pathBoundary = queryRange!![0]
            queryRange!![0] = pathBoundary + 1
        }

        //Path
        val indexOfPath = url.indexOf('/', hostStart)
        // Likewise a '/' that first appears in the query or fragment gives null, e.g. "h?a/b" has
        // '/' at 3 beyond the boundary 1, so the path becomes the empty range [1,1].
        pathRange = newRange(indexOfPath, pathBoundary)
        var hostEnd = pathBoundary
        if (pathRange != null) {
            hostEnd = pathRange!![0]
        } else {
            pathRange = intArrayOf(hostEnd, hostEnd)
        }
        //Port
        val indexOfLastColonBeforeHost = url.lastIndexOf(':', hostEnd)
        var portEnd = hostEnd
        if (indexOfLastColonBeforeHost > 0 && indexOfLastColonBeforeHost < hostEnd) {
            val portStart = indexOfLastColonBeforeHost + 1
            //an empty port is accepted as well
            val isNumericPort = portStart == hostEnd ||
                    CharMatcher.allCharsMatch(url.substring(portStart, hostEnd), 4)
            if (isNumericPort) {
                portRange = newRange(portStart, hostEnd)
                if (portRange != null) {
                    // For "h:8080/x" the port is [2,6] and portEnd is 1, which excludes the colon
                    // from the host.
                    portEnd = portRange!![0] - 1 //for colon
                }
            }
        }

        //UserInfo
        val indexOfAtSign = url.indexOf('@', hostStart)
        // Only an '@' before the port colon counts, so an '@' in the path is ignored; for "u@h:1/"
        // user info is [0,1] and the host becomes [2,3].
        if (indexOfAtSign > 0 && indexOfAtSign <= portEnd) {
            userInfoRange = newRange(hostStart, indexOfAtSign)
            if (userInfoRange != null) {
                hostStart = userInfoRange!![1] + 1
            }
        }
        // An empty user info followed by nothing still gives an empty host range [k,k] rather than
        // null.
        hostRange = newRange(hostStart, portEnd)
        validUrl = checkValidity()
    }

    //Returns true if s contains none of the listed characters
    private fun hasIllegalChars(s: String?, local: Boolean): Boolean {
        val illegalChars = if (local)
            intArrayOf(
                '!'.code,
                '#'.code,
                '$'.code,
                '&'.code,
                '"'.code, '\''.code, '('.code, ')'.code, '*'.code,
                '+'.code, ','.code, '/'.code, ';'.code, '<'.code, '='.code, '>'.code, '?'.code, '@'.code,
                '\\'.code, '^'.code, '`'.code, '{'.code, '|'.code, '}'.code, '~'.code
            )
        else
            intArrayOf(
                '!'.code,
                '#'.code,
                '$'.code,
                '%'.code,
                '&'.code,
                '"'.code,
                '\''.code,
                '('.code,
                ')'.code,
                '*'.code,
                '+'.code,
                ','.code,
                '/'.code,
                ';'.code,
                '<'.code,
                '='.code,
                '>'.code,
                '?'.code,
                '@'.code,
                '\\'.code,
                '^'.code,
                '_'.code,
                '`'.code,
                '{'.code,
                '|'.code,
                '}'.code,
                '~'.code
            )
        return !CharMatcher.containsAnyOf(s, illegalChars)
    }

    private fun isIpv4Address(text: String?): Boolean {
        if (text == null) {
            return false
        }
        if (text.length < 7) { //x.x.x.x
            return false
        }
        var numberIndexInDwords = 1
        var currNumber = 0
        for (i in text.indices) {
            val c = text[i].code
            if (c in 48..57) { //digit
                currNumber *= 10
                currNumber += (c - '0'.code)
                if (currNumber > 255) {
                    return false
                }
            } else if (c == '.'.code) {
                if (++numberIndexInDwords > 4) {
                    return false
                }
                currNumber = 0
            } else {
                return false
            }
        }
        return numberIndexInDwords == 4
    }

    private fun isValidHost(host: String?): Boolean {
        if (host == null || host.isEmpty()) return false
        val normalizedHost = normalizeDots(host)

        //Special-case whitelist known safe hosts.
        if ("localhost" == normalizedHost) {
            return true
        }
        if (schemeRange != null && CharMatcher.allCharsMatch(normalizedHost, 6)) {
            return true
        }

        //Handle IPV6 address.
        if (normalizedHost[0] == '[' && normalizedHost[normalizedHost.length - 1] == ']') {
            if (normalizedHost.length <= 3) {
                return false
            }
            val ipV6Hex = normalizedHost.substring(1, normalizedHost.length - 1)
            return CharMatcher.allCharsMatch(ipV6Hex, 8, intArrayOf(':'.code))
        }

        // These checks reject "a.b." for its trailing dot, ".a" for its leading dot and "a..b" for
        // its empty label.
        val lastDot = normalizedHost.lastIndexOf('.')
        if (lastDot == normalizedHost.length - 1) { //The host shouldn't end with a dot.
            return false
        } //check dots
        if (normalizedHost[0] == '.' || lastDot > 0 && normalizedHost.contains("..")) {
            return false
        }
        val isValid = hasIllegalChars(normalizedHost, false)
        if (!isValid) {
            return false
        }

        // A path of exactly "/" lets a dotless host such as "intranet/" pass, while a bare
        // "intranet" fails at the lastDot check below.
        if ("/" == getPath()) {
            return true
        }
        if (lastDot < 0) {
            return false
        }

        // For "example.com" the last label "com" is looked up in ReservedWords, while an all-digit
        // last label routes the whole host to the IPv4 check.
        val lastPart: String = normalizedHost.substring(lastDot + 1)
        if (CharMatcher.allCharsMatch(lastPart, 4)) { //digits
            //Might be an IPV4 or other numeric address.
            return isIpv4Address(normalizedHost)
        }

        //Test for valid domains.
        return ReservedWords.INSTANCE.isReserved(lastPart)
    }

    fun isValid(): Boolean {
        return validUrl
    }

    /**
     * Called with start 0 and the first colon as end, the candidate must begin with a class 3
     * character and contain only class 7 characters or '+', '.' and '-'. "localhost" is refused so
     * that "localhost:8080" parses as host and port.
     */
    private fun parseHostRange(start: Int, end: Int): IntArray? {
        if (end <= start || start < 0) {
            return null
        }
        if (!CharMatcher.matchesCharClass(url!![start].code, 3)) {
            return null
        }
        val hostString = url.substring(start, end)
        val isTld = CharMatcher.allCharsMatch(
            hostString, 7,
            intArrayOf('+'.code, '.'.code, '-'.code)
        )
        if (!isTld) {
            return null
        }
        if (end - start == 9) {
            val candidate = url.substring(start, end)
            if (candidate.lowercase(Locale.ROOT) == "localhost") {
                return null
            }
        }
        // When there is no dot indexOf gives -1, which also passes this test. The nested parser
        // sees text with no colon, so it has no scheme and the recursion stops; "http" alone is no
        // valid host, so it stays a scheme, while "example.com" is valid and is then refused as a
        // scheme.
        val indexOfDot = url.indexOf('.', start)
        if (indexOfDot < end) {
            val hostString2 = url.substring(start, end)
            val urlParser = UrlParser(hostString2)
            if (urlParser.validUrl) {
                return null
            }
        }
        return intArrayOf(start, end)
    }

    /**
     * Each getter re-slices the text, so this reflects the stored ranges, not the original input.
     */
    override fun toString(): String {
        return "UrlParser{" +
                "url='" + url + '\'' +
                ", scheme=" + getScheme() +
                ", userInfo=" + getUserInfo() +
                ", host=" + getHost() +
                ", port=" + getPort() +
                ", path=" + getPath() +
                ", lastPathComponent=" + getLastPathComponent() +
                ", query=" + getQuery() +
                ", fragment=" + getFragment() +
                ", validUrl=" + validUrl +
                '}'
    }

    companion object {
        fun create(url: String?): UrlParser {
            return UrlParser(url)
        }

        fun normalizeDots(host: String): String {
            //Replace the following dots with ascii dots
            //U+3002 IDEOGRAPHIC FULL STOP
            //U+FF0E FULLWIDTH FULL STOP; width-variant of the ASCII . (FULL STOP); used in CJK text layout
            //U+FF61 HALFWIDTH IDEOGRAPHIC FULL STOP
            for (i in host.indices) {
                if (host[i] == '\u3002' || host[i] == '\uff0e' || host[i]
                        .code == 0xff61
                ) {
                    val sb = StringBuilder(host.length)
                    sb.append(host, 0, i)
                    for (j in i until host.length) {
                        var ch = host[j]
                        if (ch == '\u3002' || ch == '\uff0e' || ch.code == 0xff61
                        ) {
                            ch = '.'
                        }
                        sb.append(ch)
                    }
                    return sb.toString()
                }
            }
            return host
        }
    }
}
