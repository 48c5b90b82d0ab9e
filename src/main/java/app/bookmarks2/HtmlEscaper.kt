package app.bookmarks2

object HtmlEscaper {

    /**
     * Only five named entities and decimal or hex numeric references with a closing ';' are
     * matched; anything else stays as literal text.
     */
    val entityPattern = Regex("&(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);")

    /** Replaces one entity match with the character it decodes to; anything unrecognised is returned unchanged. */
    fun decodeEntity(match: MatchResult): CharSequence {
        // Group 1 is the entity text without the '&' and ';'.
        val entity = match.groupValues[1]
        return when (entity) {
            "amp" -> "&"
            "lt" -> "<"
            "gt" -> ">"
            "quot" -> "\""
            "apos" -> "'"
            else -> {
                // Too many digits make toIntOrNull return null, so an overflowing reference is
                // left unchanged rather than throwing.
                val codePoint = if (entity.startsWith("#x")) {
                    entity.substring(2).toIntOrNull(16)
                } else {
                    entity.substring(1).toIntOrNull()
                }
                // Code points above 0x10FFFF keep the original text.
                if (codePoint == null || codePoint !in 0..0x10FFFF) {
                    match.value
                } else if (codePoint < 0x10000) {
                    codePoint.toChar().toString()
                } else {
                    // Astral code points become a surrogate pair: 0x1F600 gives offset 0xF600, so
                    // 0xD83D then 0xDE00.
                    val offset = codePoint - 0x10000
                    "${(0xD800 + (offset shr 10)).toChar()}${(0xDC00 + (offset and 0x3FF)).toChar()}"
                }
            }
        }
    }

    /**
     * Each match is decoded once and not rescanned, so "&amp;lt;" becomes "&lt;", not "<".
     */
    fun unescapeHtml(text: String): String = entityPattern.replace(text, ::decodeEntity)

    fun escapeHtml(text: String?): String {
        // Null and empty input both give an empty string.
        if (text.isNullOrEmpty()) return ""
        val sb = StringBuilder(maxOf(16, text.length))
        // The apostrophe is written as the decimal reference &#039;, which unescapeHtml decodes
        // through its numeric branch.
        for (char in text) {
            when (char) {
                '"' -> sb.append("&quot;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '&' -> sb.append("&amp;")
                '\'' -> sb.append("&#039;")
                else -> sb.append(char)
            }
        }
        return sb.toString()
    }

    fun encodeDomain(text: String?): String? = Punycode.encodeDomain(text)

    fun sanitizeValue(value: String?): String? =
            UrlUtils.decodeUrl(value)

    fun sanitizeName(name: String?): String? =
            UrlUtils.encodeUrl(name)
}
