/*
 * Works on URL strings: pulls http and https URLs out of free text and shortens hosts and URLs for
 * display. It turns Punycode hosts and percent-escaped paths into readable form. It also matches a
 * URL against a search template to pull out a keyword, or fills a keyword into a template. Host
 * parsing comes from UrlHelper, label decoding from Punycode and value cleanup from HtmlEscaper.
 * The object holds no state, so its functions can be called in any order.
 */
package app.bookmarks2

/**
 * Helpers for finding, shortening and decoding URLs and search keywords in text.
 */
object UrlExtractor {

    /**
     * Returns the index at which a URL starting at [offset] ends: the bracket or quote that
     * closes [prefix], or the first whitespace character. Returns -1 if neither is found.
     */
    fun findUrlEnd(text: String?, prefix: Char, offset: Int): Int {
        if (text != null && offset < text.length) {
            // Openers sit at even indexes with their closer right after them, so '(' ends at ')'
            // and a quote ends at the same quote. A closer or any other prefix leaves ' ', so only
            // whitespace ends the URL.
            val rightEnd = "''\"\"{}()[]<>「」『』【】〔〕〖〗〘〙〚〛（）［］｛｝＜＞〈〉《》‘’“”"
            val openIdx = rightEnd.indexOf(prefix)
            val closer = if (openIdx >= 0 && openIdx % 2 == 0) rightEnd[openIdx + 1] else ' '
            for (i in offset until text.length) {
                val c = text[i]
                if (c == closer || CharMatcher.isWhitespace(c)) return i
            }
        }
        return -1
    }

    fun stripSubdomain(url: String?): String {
        val host = UrlHelper.getHostname(url)
        if (host.length >= 2) {
            val dot = host.indexOf('.')
            if (dot == 1 && host[0] == 'm' && host.indexOf('.', dot + 1) != -1) {
                return host.substring(2)
            } else if (dot == 3 && host.startsWith("www") && host.indexOf('.', dot + 1) != -1) {
                return host.substring(4)
            }
        }
        return host
    }

    fun hostOrFallback(title: String?, url: String?, fallback: String, maxLen: Int): String {
        if (title?.isEmpty() != false) {
            if (url?.isEmpty() != false) return fallback
            return stripSubdomain(url).take(maxLen)
        }
        return title.take(maxLen)
    }

    fun truncateUrl(url: String?): String {
        if (url?.isEmpty() != false) return ""
        var len = url.length
        var offset = 0
        if (UrlHelper.isHttpScheme(url)) {
            offset = url.indexOf("://") + 3
            // a single trailing slash right after the host is dropped
            if (url.indexOf('/', offset) == len - 1) len--
        }
        val limit = minOf(offset + 256, len)
        return url.substring(offset, limit)
    }

    fun extractUrls(text: String?): List<String> {
        if (text?.length ?: 0 < 8) return emptyList()

        val string = text!!.trim()
        val list = ArrayList<String>()
        var offset = 0
        while (offset < string.length) {
            // Only a "://" preceded by http or https, in any case, starts a URL; for other schemes
            // the search resumes after the "://".
            var start = string.indexOf("://", offset)
            if (start < 0) break
            val hostStart = start + 3
            if (start >= 5 && string.substring(start - 5, start).equals("https", ignoreCase = true)) {
                start -= 5
            } else if (start >= 4 && string.substring(start - 4, start).equals("http", ignoreCase = true)) {
                start -= 4
            } else {
                offset = start + 3
                continue
            }
            val before = if (start > 0) string[start - 1] else ' '
            val end = findUrlEnd(string, before, hostStart).let { if (it < 0) {
                if (start == 0) return emptyList()
                string.length
            } else it }
            if (end > hostStart) {
                val url = string.substring(start, end)
                if (UrlHelper.isParsable(url)) list.add(url)
            }
            offset = end + 1
        }
        return list
    }

    fun encodeUrl(url: String?): String? {
        if (url == null || url.length < 8) return url
        val len = url.indexOf("://", 0)
        if (len < 4) return url
        if (len >= 5 && !url.substring(len - 5, len).equals("https", ignoreCase = true) &&
            !url.substring(len - 4, len).equals("http", ignoreCase = true)
        ) return url
        val start = len + 3
        val slash = url.indexOf('/', start)
        var xn = url.indexOf("xn--", start)
        // an "xn--" found in the path is not part of the host
        if (xn > 0 && slash >= 0 && xn >= slash) xn = -1
        // With no path, the whole rest (port included) goes to decodeDomain, and a failed decode
        // returns the URL as it was. With a path, a failed decode keeps the raw host.
        if (slash < 0) {
            if (xn >= 0) return url.substring(0, start) + (Punycode.decodeDomain(url.substring(start)) ?: return url)
            return url
        }
        // The text from the first '%' after the path's slash to the end goes through
        // HtmlEscaper.sanitizeValue, and the part before it is copied.
        val dash = url.indexOf('%', slash + 1)
        if (xn < 0 && dash < 0) return url
        return StringBuilder().apply {
            if (xn > 0) {
                append(url.substring(0, start))
                append(Punycode.decodeDomain(url.substring(start, slash)) ?: url.substring(start, slash))
            } else {
                append(url.substring(0, slash))
            }
            if (dash > 0) {
                append(url.substring(slash, dash))
                append(HtmlEscaper.sanitizeValue(url.substring(dash)))
            } else {
                append(url.substring(slash))
            }
        }.toString()
    }

    fun extractSearchKeyword(url: String?, name: String?): String? {
        if (url?.isEmpty() != false) return null
        if (name?.isEmpty() != false) return null
        // name is the search template and url the visited address. Searching from index 8 skips
        // the scheme's "//", so nameIdx is where the template's path starts, or -1.
        val nameIdx = name.indexOf('/', 8)
        if (nameIdx > 0) {
            val urlIdx = url.indexOf('/', 8)
            if (urlIdx < 0) return null
            // Same host means the path slash sits at the same index and the URL repeats the
            // template up to the character before it. Otherwise both hosts must contain the same
            // listed search domain.
            if (urlIdx == nameIdx && url.startsWith(name.substring(0, nameIdx - 1))) {
                // same host
            } else if (!arrayOf(".baidu.com", ".bing.com", "/www.google.com", ".sogou.com").any {
                name.lastIndexOf(it, nameIdx) > 0 && url.lastIndexOf(it, urlIdx) > 0
            }) return null
            if (url.lastIndexOf(".baidu.com", urlIdx) > 0 && name.indexOf("/s?", nameIdx) > 0 && url.indexOf("/s?", urlIdx) < 0) return null
        }
        // Checks %s, then %S, then %@ in that order rather than by position; when none is found,
        // the placeholder is name.length.
        val placeholder = name.indexOf("%s", 0).takeIf { it >= 0 } ?: name.indexOf("%S", 0).takeIf { it >= 0 } ?: name.indexOf("%@", 0).takeIf { it >= 0 } ?: name.length
        if (placeholder == 0 && name.length == 2) return url
        var off1 = name.indexOf('?', 0)
        if (nameIdx < 0) {
            val off = if (off1 > 0 && placeholder > off1) off1 else placeholder
            if (!url.startsWith(name.substring(0, off))) return null
        }
        // When the placeholder is in the query, key is the text from the last '&' or '?' before
        // it, such as q= for ?q=%s, and the URL's value for that key becomes the keyword.
        if (off1 >= 0 && placeholder >= off1) {
            off1 = name.lastIndexOf('&', placeholder).let { if (it >= 0) maxOf(off1, it) else off1 }
            val keyStart = off1 + 1
            if (keyStart >= placeholder) return null
            var key = name.substring(keyStart, placeholder)
            var value = UrlHelper.findValueAfter(url, key, 0, false)
            if (value == null && name.lastIndexOf(".baidu.com", nameIdx) > 0) {
                key = "wd="
                value = UrlHelper.findValueAfter(url, key, 0, false)
            }
            if (value != null && placeholder != name.length && placeholder != name.length - 2) {
                val templateValue = UrlHelper.findValueAfter(name, key, off1, false)
                // Fixed text around the template value's placeholder is cut off the URL value.
                // Example: template value ab%scd and URL value abkeycd give the slice from index 2
                // up to cd, which is key.
                if (templateValue != null && value.length >= templateValue.length - 2) {
                    if (templateValue.length == 2) return HtmlEscaper.sanitizeValue(value)
                    val valuePlaceholder = templateValue.indexOf("%s", 0).takeIf { it >= 0 } ?: templateValue.indexOf("%S", 0).takeIf { it >= 0 } ?: templateValue.indexOf("%@", 0)
                    var end = -1
                    if (valuePlaceholder >= 0) end = templateValue.substring(valuePlaceholder + 2).let { if (it.isEmpty()) value.length else value.indexOf(it, valuePlaceholder) }
                    if (end < 0) return null
                    return HtmlEscaper.sanitizeValue(value.substring(valuePlaceholder, end))
                }
                return null
            }
            return value?.let { HtmlEscaper.sanitizeValue(it) }
        }
        if (!url.startsWith(name.substring(0, placeholder))) return null
        return if (placeholder == name.length || placeholder == name.length - 2) {
            var len = url.indexOf('?', placeholder)
            if (len < 0) len = url.indexOf('#', placeholder)
            if (len < 0) len = url.length
            HtmlEscaper.sanitizeValue(url.substring(placeholder, len))
        } else {
            val skip = url.indexOf(name.substring(placeholder + 2), placeholder)
            if (skip < 0) return null
            HtmlEscaper.sanitizeValue(url.substring(placeholder, skip))
        }
    }

    /**
     * The keyword is trimmed and passed through HtmlEscaper.sanitizeName, then replaces the first
     * %@, else %s, else %S, or is appended when there is none. A template that is only a
     * placeholder returns the keyword untrimmed.
     */
    fun fillKeywordTemplate(template: String?, keyword: String?): String? {
        if (template?.isEmpty() != false || keyword?.isEmpty() != false) return keyword
        val cleaned = HtmlEscaper.sanitizeName(keyword.trim()) ?: ""
        val sb = StringBuilder()
        val off = template.indexOf("%@", 0).takeIf { it >= 0 }
            ?: template.indexOf("%s", 0).takeIf { it >= 0 }
            ?: template.indexOf("%S", 0).takeIf { it >= 0 } ?: -1
        if (off == 0 && template.length == 2) return keyword
        if (off >= 0) {
            sb.append(template.substring(0, off)).append(cleaned).append(template.substring(off + 2))
        } else {
            sb.append(template).append(cleaned)
        }
        return sb.toString()
    }
}
